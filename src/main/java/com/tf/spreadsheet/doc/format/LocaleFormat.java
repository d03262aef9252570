/*
 * Derives all five formula separators once, in the constructor, from the locale's decimal
 * separator alone; every field is final, so an instance never follows a later locale change.
 */
package com.tf.spreadsheet.doc.format;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The separators that formula text uses in a locale: the decimal separator, the argument and
 * union separator, and the column and row separators of array constants. Where the decimal
 * separator is a comma, arguments are separated by semicolons.
 */
public class LocaleFormat {
   public final char decimalSeparator;
   public final char argSeparator;
   public final char unionSeparator;
   public final char arrayColSeparator;
   public final char arrayRowSeparator;

   /** The separators of the locale that numbers are formatted in. */
   public LocaleFormat() {
      this(com.tf.common.i18n.LocaleProvider.getFormatLocale());
   }

   public LocaleFormat(Locale locale) {
      decimalSeparator = DecimalFormatSymbols.getInstance(locale).getDecimalSeparator();
      // Locale.GERMANY has ',' as its decimal separator, so arguments read SUM(1,5;2) and array
      // columns use '.'; Locale.US takes the else branch.
      if (decimalSeparator == ',') {
         argSeparator = ';';
         unionSeparator = ';';
         arrayColSeparator = '.';
         arrayRowSeparator = ';';
      } else {
         argSeparator = ',';
         unionSeparator = ',';
         arrayColSeparator = ',';
         arrayRowSeparator = ';';
      }
   }
}
