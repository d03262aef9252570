package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.Workbook;

/**
 * Builds the tree of a formula that serves several cells (a shared formula, or the formulas of
 * names and conditions): its references are kept relative to the base cell.
 */
final class SharedFormulaBuilder extends TreeBuilder {
   SharedFormulaBuilder(byte formulaType, Workbook workbook, ParseContext context, int baseRow, int baseCol,
                        boolean relativeRefs, boolean localized) {
      super(formulaType, workbook, context, -1, baseRow, baseCol, relativeRefs, localized);
   }
}
