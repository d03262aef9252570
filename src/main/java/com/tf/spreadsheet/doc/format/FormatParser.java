/*
 * Reads dates in two steps: parseFormat reduces a format to the order of its year, month and day
 * parts, and parseValue reads three digit groups from the text in that order and converts them to
 * a day count from the fixed epoch.
 */
package com.tf.spreadsheet.doc.format;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * Reads values through number formats. A date format (such as yyyy/mm/dd) reads a date written in
 * its order, with any separators, into its serial number (days from 1899-12-30, as the 1900 date
 * system counts them from March 1900).
 */
public class FormatParser {

   /** The parts of a date format, in their order: 'y', 'm' and 'd'. */
   public static final class ParsedFormat {
      final char[] parts;

      ParsedFormat(char[] parts) {
         this.parts = parts;
      }
   }

   private static final LocalDate EPOCH = LocalDate.of(1899, 12, 30);

   /**
    * @throws IllegalArgumentException when the format is no date of year, month and day
    */
   public ParsedFormat parseFormat(String format) {
      StringBuilder parts = new StringBuilder();
      char last = 0;
      for (int i = 0; i < format.length(); i++) {
         char c = Character.toLowerCase(format.charAt(i));
         // Repeated letters count once, so yyyy/mm/dd gives ymd, but a letter that returns after
         // another character counts again, so a time part such as hh:mm adds an extra m and the
         // format is rejected below.
         if ((c == 'y' || c == 'm' || c == 'd') && c != last) {
            parts.append(c);
         }
         last = c;
      }
      String p = parts.toString();
      if (p.length() != 3 || p.indexOf('y') < 0 || p.indexOf('m') < 0 || p.indexOf('d') < 0) {
         throw new IllegalArgumentException(format);
      }
      return new ParsedFormat(p.toCharArray());
   }

   /**
    * @param relative unused for dates
    * @return the serial number of the date that the input holds
    * @throws IllegalArgumentException when the input is no valid date of the format
    */
   public double parseValue(ParsedFormat format, FormatInput input, boolean relative) {
      // Any run of non-digits separates fields, so 1.2.3 and 1 - 2 - 3 both give three fields;
      // text that starts with a non-digit after trimming yields an empty first field and fails
      // below.
      String[] fields = input.text.trim().split("[^0-9]+"); //$NON-NLS-1$
      if (fields.length != 3) {
         throw new IllegalArgumentException(input.text);
      }
      int year = 0;
      int month = 0;
      int day = 0;
      for (int i = 0; i < 3; i++) {
         if (fields[i].length() == 0) {
            throw new IllegalArgumentException(input.text);
         }
         // A digit run too long for an int throws NumberFormatException, which is itself an
         // IllegalArgumentException.
         int v = Integer.parseInt(fields[i]);
         switch (format.parts[i]) {
         case 'y':
            // Years of one or two digits pivot at 30: 5 gives 2005, 29 gives 2029 and 45 gives
            // 1945; longer years, three digits included, are taken as written.
            year = fields[i].length() <= 2 ? (v < 30 ? 2000 + v : 1900 + v) : v;
            break;
         case 'm':
            month = v;
            break;
         default:
            day = v;
            break;
         }
      }
      try {
         // An impossible month or day fails in LocalDate.of; the result is always a whole number
         // of days, never a fraction.
         return ChronoUnit.DAYS.between(EPOCH, LocalDate.of(year, month, day));
      } catch (DateTimeException e) {
         throw new IllegalArgumentException(input.text, e);
      }
   }
}
