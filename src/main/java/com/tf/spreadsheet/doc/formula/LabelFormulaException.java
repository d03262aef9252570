/*
 * Unchecked, so FormulaShifter.shift throws it from deep inside its byte walk without declaring
 * it.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * Thrown when a formula shifted to another place would point outside the sheet.
 */
public class LabelFormulaException extends RuntimeException {
   public LabelFormulaException(String message) {
      super(message);
   }
}
