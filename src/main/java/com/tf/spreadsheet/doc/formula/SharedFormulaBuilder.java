/*
 * Builds a tree through TreeBuilder, then, for formula type 103, rewrites the relative references
 * as offsets with a RefFinalizer set up from the builder's base cell.
 */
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

   /**
    * The tree; in a shared formula (type 103) its relative references become offsets from the
    * base cell (RefN/AreaN tokens), which the evaluator adds the cell's row and column to.
    */
   @Override
   public NameToken build() {
      NameToken root = super.build();
      // Only type 103 is rewritten; other types keep plain row and column numbers, whatever
      // relativeRefs was passed in.
      if (formulaType == 103) {
         RefFinalizer offsets = new RefFinalizer(workbook);
         // Set to true here regardless of the builder's relativeRefs, because finish does nothing
         // without it.
         offsets.context.relativeRefs = true;
         offsets.context.baseRow = baseRow;
         offsets.context.baseCol = baseCol;
         offsets.finish(root);
      }
      return root;
   }
}
