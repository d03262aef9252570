package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.func.AbstractFunction;

/**
 * A call of a function that the compiler resolved to a class of its own (such as a function of
 * an add-in); written like a built-in call.
 */
public class FunctionCallToken extends FunctionToken {

   public FunctionCallToken(int index, AbstractFunction function) {
      super(index, function);
   }

   @Override
   public void dispatch(FormulaVisitor visitor) {
      visitor.visit(this);
   }
}
