/*
 * Runs the memory-area pass over array-constant formulas, and silently skips any token the pass
 * has no rule for.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * The memory-area pass of array constants' formulas; it accepts every token.
 */
final class ArrayMemRebuilder extends BaseMemPtgTreeRebuilder {
   @Override
   public void visit(StringToken token) {
      token.accept(this);
   }

   @Override
   protected void handleUnknown(FormulaElement token) {
   }
}
