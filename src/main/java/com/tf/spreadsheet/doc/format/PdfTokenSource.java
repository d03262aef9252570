/*
 * Builds the digit text once, in the constructor, and stores it as a char array. Rounding to
 * maxFractionDigits, trimming zeros down to minFractionDigits, and inserting grouping commas run
 * in that order. toChars returns a fresh copy on every call.
 */
package com.tf.spreadsheet.doc.format;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A number written as plain digits: a '-' for a negative number, the integer digits, then '.' and
 * the decimals (DOLLAR and CURRENCY lay them out with FIXED).
 */
public class PdfTokenSource {
    private final char[] chars;

    /**
     * @param value             the number
     * @param grouping          a ',' every three integer digits
     * @param minFractionDigits decimals always written (trailing zeros kept down to this count)
     * @param maxFractionDigits decimals at most (rounded half away from zero)
     */
    public PdfTokenSource(double value, boolean grouping, int minFractionDigits, int maxFractionDigits) {
        // Going through Double.toString makes 0.1 round as the decimal 0.1 rather than its binary
        // expansion. NaN and infinities make the BigDecimal constructor throw
        // NumberFormatException. A negative maximum is treated as 0.
        BigDecimal d = new BigDecimal(Double.toString(value)).setScale(Math.max(0, maxFractionDigits), RoundingMode.HALF_UP);
        String s = d.toPlainString();
        int point = s.indexOf('.');
        if (point >= 0) {
            int end = s.length();
            while (end - point - 1 > minFractionDigits && s.charAt(end - 1) == '0') {
                end--;
            }
            // A point left with no digits after it is removed: 3.0 with a minimum of 0 gives "3".
            if (end == point + 1) {
                end = point;
            }
            s = s.substring(0, end);
        }
        if (grouping) {
            int start = s.startsWith("-") ? 1 : 0;
            int stop = s.indexOf('.') < 0 ? s.length() : s.indexOf('.');
            StringBuilder b = new StringBuilder(s);
            // Commas are inserted from the right end of the integer part and never before the
            // sign: -1234567.5 becomes "-1,234,567.5".
            for (int i = stop - 3; i > start; i -= 3) {
                b.insert(i, ',');
            }
            s = b.toString();
        }
        chars = s.toCharArray();
    }

    public char[] toChars() {
        return chars.clone();
    }
}
