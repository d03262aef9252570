package com.tf.spreadsheet.doc.formula;

/**
 * A conditional format's formula holding a reference that conditional formats can't hold (another sheet or book).
 */
public class CFFormulaUnsupportedReferenceException extends FormulaException {
   public CFFormulaUnsupportedReferenceException(String message) {
      super(message);
   }
}
