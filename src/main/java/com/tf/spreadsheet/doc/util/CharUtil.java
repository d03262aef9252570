/*
 * Holds static character tests; it cannot be instantiated.
 */
package com.tf.spreadsheet.doc.util;

/**
 * Character tests of the sheet's text parsers.
 */
public final class CharUtil {

   private CharUtil() {
   }

   /** Whether c is an ASCII digit. */
   public static boolean isDigit(char c) {
      // Unlike Character.isDigit, only '0' to '9' count; digits of other scripts do not.
      return c >= '0' && c <= '9';
   }
}
