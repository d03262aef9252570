/*
 * Only forwards its arguments to TreeBuilder. Note that the super call takes the base row and
 * column before relativeRefs and localized, unlike this constructor.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.Workbook;

/**
 * Builds the tree of a cell formula (types 100 and 102).
 */
final class CellFormulaBuilder extends TreeBuilder {
   CellFormulaBuilder(byte formulaType, Workbook workbook, ParseContext context, boolean relativeRefs,
                      boolean localized, int sheetIndex, int baseRow, int baseCol) {
      super(formulaType, workbook, context, sheetIndex, baseRow, baseCol, relativeRefs, localized);
   }
}
