/*
 * A tree pass built on BaseMemPtgTreeRebuilder: handleUnknown throws MemFuncException for a
 * FunctionToken or any subclass, such as FunctionCallToken, and lets every other unhandled token
 * through.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * The memory-area pass of cell formulas: it walks the tree; a function's result can't be kept
 * as a fixed area, so function tokens end the pass.
 */
final class FormulaMemRebuilder extends BaseMemPtgTreeRebuilder {
   @Override
   public void visit(StringToken token) {
      token.accept(this);
   }

   @Override
   protected void handleUnknown(FormulaElement token) throws MemFuncException {
      if (token instanceof FunctionToken) {
         throw new MemFuncException();
      }
   }
}
