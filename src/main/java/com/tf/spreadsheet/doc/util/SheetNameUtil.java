/*
 * Holds the static rule for when a sheet name must be quoted in a reference; it cannot be
 * instantiated.
 */
package com.tf.spreadsheet.doc.util;

/** Sheet names in references. */
public final class SheetNameUtil {

   private SheetNameUtil() {
   }

   /**
    * Whether the name must be quoted in a reference ('My Sheet'!A1): it has characters other than
    * letters, digits, '_' and '.', starts with a digit, or reads as a cell reference.
    */
   public static boolean needsQuoting(String name) {
      if (name == null || name.length() == 0) {
         return false;
      }
      // A name already wrapped in quotes needs no more; a lone "'" falls through and is quoted
      // because it is not a letter or digit.
      if (name.startsWith("'") && name.endsWith("'") && name.length() > 1) {
         return false;
      }
      if (Character.isDigit(name.charAt(0))) {
         return true;
      }
      for (int i = 0; i < name.length(); i++) {
         char c = name.charAt(i);
         // Character.isLetterOrDigit accepts letters of any script, so a name made only of such
         // letters stays unquoted. "Sales 2" is quoted because of its space.
         if (!Character.isLetterOrDigit(c) && c != '_' && c != '.') {
            return true;
         }
      }
      // a name such as A1 or AB12 reads as a cell
      return name.matches("(?i)[a-z]{1,3}[0-9]+") || name.matches("(?i)r[0-9]*c[0-9]*");
   }
}
