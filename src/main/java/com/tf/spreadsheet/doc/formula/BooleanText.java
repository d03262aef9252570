/*
 * Always returns the fixed uppercase English words, whatever the locale, so criteria text is
 * compared with one spelling.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * The words for TRUE and FALSE that criteria text is compared with.
 */
public final class BooleanText {
   private BooleanText() {
   }

   public static String getText(boolean value) {
      return value ? "TRUE" : "FALSE";
   }
}
