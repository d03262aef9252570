/*
 * Carries a compile failure's message and position, with an optional cause and an optional source
 * object. All fields are final once built.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * A formula that can't be compiled: the message to show, and the line and column where the text
 * went wrong.
 */
public class FormulaException extends Exception {
   public final int line;
   public final int column;
   /** what the caller may attach (the cell or name the formula was for), or null */
   public final Object source;

   public FormulaException(Throwable cause, String message, int line, int column, Object source) {
      super(message, cause);
      this.line = line;
      this.column = column;
      this.source = source;
   }

   public FormulaException(String message) {
      this(null, message, 1, 0, null);
   }
}
