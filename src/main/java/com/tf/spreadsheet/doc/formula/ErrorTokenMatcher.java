/*
 * Forwards to ErrorValue.matchName. It returns the text position that ErrorRange's tables take as
 * their index.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * Finds the error literal that starts at a place in formula text.
 */
final class ErrorTokenMatcher {
   private ErrorTokenMatcher() {
   }

   /** The index of the error literal (in FormulaErrors' order) that starts at index, or -1. */
   static int matchAt(char[] chars, int index) {
      return ErrorValue.matchName(chars, index);
   }
}
