/*
 * Forwards to TreeBuilder with the base cell fixed at row 0, column 0, and keeps the array options
 * alongside. The shorter constructor stands for a plain array formula, with options 0.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.Workbook;

/**
 * Builds the tree of an array formula or of an array constant's value (types 105 and 106).
 */
final class ConstantArrayBuilder extends TreeBuilder {
   /** the array's options (0 for a plain array formula) */
   final byte options;

   ConstantArrayBuilder(byte formulaType, Workbook workbook, ParseContext context, int sheetIndex,
                        boolean relativeRefs, boolean localized, byte options) {
      super(formulaType, workbook, context, sheetIndex, 0, 0, relativeRefs, localized);
      this.options = options;
   }

   ConstantArrayBuilder(byte formulaType, Workbook workbook, ParseContext context, int sheetIndex,
                        boolean relativeRefs, boolean localized) {
      this(formulaType, workbook, context, sheetIndex, relativeRefs, localized, (byte) 0);
   }
}
