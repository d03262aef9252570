/*
 * Converts the locale's short and medium date patterns from Java notation into number-format
 * letters, stored in that order in one array.
 */
package com.tf.spreadsheet.doc.format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The date formats of a locale in number-format notation (d, m, yyyy): the short date first,
 * then the medium one.
 */
public class DateFormatSymbols {

   public final String[] dateFormatStrings;

   public DateFormatSymbols(Locale locale) {
      dateFormatStrings = new String[] { toFormat(DateFormat.SHORT, locale), toFormat(DateFormat.MEDIUM, locale) };
   }

   /** The locale's date pattern of a style, with its year written in 4 digits. */
   private static String toFormat(int style, Locale locale) {
      DateFormat f = DateFormat.getDateInstance(style, locale);
      String pattern = f instanceof SimpleDateFormat ? ((SimpleDateFormat) f).toPattern() : "M/d/yy"; //$NON-NLS-1$
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < pattern.length(); i++) {
         char c = pattern.charAt(i);
         if (c == 'y') {
            // Collapses any run of y into yyyy, so M/d/yy becomes m/d/yyyy.
            while (i + 1 < pattern.length() && pattern.charAt(i + 1) == 'y') {
               i++;
            }
            sb.append("yyyy"); //$NON-NLS-1$
         } else if (c == 'M' || c == 'L') {
            // Each month letter becomes m, so the count is kept: MMM becomes mmm.
            sb.append('m');
         } else if (c == '\'') {
            // quoted text is dropped
            int end = pattern.indexOf('\'', i + 1);
            // Skips to the closing quote, or to the end of the pattern when there is none; a
            // doubled quote is dropped as well.
            i = end < 0 ? pattern.length() : end;
         } else {
            // Every other character, including day letters and separators, passes through
            // unchanged.
            sb.append(c);
         }
      }
      return sb.toString();
   }
}
