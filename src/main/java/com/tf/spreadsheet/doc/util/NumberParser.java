/*
 * Reads a number by normalising the text to Java's syntax: the default locale's separators are
 * taken from DecimalFormatSymbols, grouping separators are dropped, the decimal separator becomes
 * '.', and a trailing percent is split off. The result is checked against a strict pattern and
 * then parsed. On success, value and formatIndex hold the result; on failure, both keep their
 * previous contents.
 */
package com.tf.spreadsheet.doc.util;

import java.text.DecimalFormatSymbols;

/**
 * Reads numbers typed as text in the user's notation: grouping separators, a decimal separator,
 * an exponent, a leading sign or a trailing percent sign (which divides by 100). After parse,
 * value holds the number; text that isn't a number throws NumberFormatException.
 */
public class NumberParser {
   /** The separators of the user's locale. */
   public static final class Symbols {
      public final char decimalSeparator;
      public final char groupingSeparator;

      Symbols(DecimalFormatSymbols s) {
         decimalSeparator = s.getDecimalSeparator();
         groupingSeparator = s.getGroupingSeparator();
      }
   }

   /** the number that the last parse read */
   public double value;
   /** the format the text was written in: 0 general, 9 percent */
   public short formatIndex;

   public static Symbols getSymbols() {
      // A new Symbols is built on each call from the default locale, so a change of default locale
      // takes effect at the next parse.
      return new Symbols(DecimalFormatSymbols.getInstance());
   }

   public void parse(char[] text) {
      Symbols sym = getSymbols();
      StringBuilder sb = new StringBuilder();
      String t = new String(text).trim();
      // The percent sign may follow the number after spaces: "50 %" reads as 0.5, with formatIndex
      // 9.
      boolean percent = t.endsWith("%");
      if (percent) {
         t = t.substring(0, t.length() - 1).trim();
      }
      for (int i = 0; i < t.length(); i++) {
         char c = t.charAt(i);
         // A grouping separator is dropped only after a digit, so a leading one stays and fails
         // the pattern. Example for a US locale: "1,234.5%" becomes "1234.5", value 12.345.
         if (c == sym.groupingSeparator && i > 0 && Character.isDigit(t.charAt(i - 1))) {
            continue;
         }
         sb.append(c == sym.decimalSeparator ? '.' : c);
      }
      String s = sb.toString();
      // The pattern accepts "5.", ".5" and "1e3" but rejects "", "e3", "1.2.3", NaN and Infinity,
      // which Double.parseDouble alone would accept.
      if (!s.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
         throw new NumberFormatException(new String(text));
      }
      value = Double.parseDouble(s) / (percent ? 100 : 1);
      formatIndex = (short) (percent ? 9 : 0);
   }
}
