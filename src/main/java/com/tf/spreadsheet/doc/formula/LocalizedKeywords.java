/*
 * Gives the boolean keywords as fixed English words, with both the localized and the English
 * lookups returning the same text.
 */
package com.tf.spreadsheet.doc.formula;

import java.util.Locale;

/**
 * The words TRUE and FALSE of formulas, in the user's language and in English. The program
 * holds no translations of them, so both are the English words.
 */
final class LocalizedKeywords {
   private LocalizedKeywords() {
   }

   static String englishName() {
      return "TRUE";
   }

   static String englishAltName() {
      return "FALSE";
   }

   static String localizedName() {
      // Locale.ENGLISH keeps the uppercasing independent of the default locale, so the result
      // equals englishName().
      return englishName().toUpperCase(Locale.ENGLISH);
   }

   static String localizedAltName() {
      // Uppercasing with Locale.ENGLISH gives the same "FALSE" as englishAltName().
      return englishAltName().toUpperCase(Locale.ENGLISH);
   }
}
