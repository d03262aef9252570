package com.tf.spreadsheet.doc.formula;

/**
 * A conditional format's formula holding a range that a conditional format's formula can't use.
 */
public class CFFormulaIllegalRangeException extends FormulaException {
   public CFFormulaIllegalRangeException(String message) {
      super(message);
   }
}
