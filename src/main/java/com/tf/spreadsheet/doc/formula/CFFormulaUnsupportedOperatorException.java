package com.tf.spreadsheet.doc.formula;

/**
 * A conditional format's formula holding an operator that conditional formats can't hold (union, intersection, array constants).
 */
public class CFFormulaUnsupportedOperatorException extends FormulaException {
   public CFFormulaUnsupportedOperatorException(String message) {
      super(message);
   }
}
