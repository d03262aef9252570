/*
 * A checked exception for formula text that breaks the grammar, carrying a message and the column
 * where reading stopped.
 */
package com.tf.spreadsheet.doc.parser;

/**
 * Thrown when formula text doesn't follow the formula grammar.
 */
public class ParseException extends Exception {
   /** the 1-based column where the text stopped making sense */
   public final int column;

   public ParseException(String message, int column) {
      super(message);
      this.column = column;
   }
}
