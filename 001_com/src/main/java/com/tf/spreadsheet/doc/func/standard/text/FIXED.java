package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.common.i18n.LocaleProvider;
import com.tf.spreadsheet.doc.func.FunctionException;

import java.text.DecimalFormatSymbols;

/**
 * The digit layout of FIXED that DOLLAR and CURRENCY share: thousands separators and a fixed count
 * of decimals, in the separators of the format locale.
 */
final class FIXED {
    private FIXED() {
    }

    /**
     * Appends plain digits ("1234.5", a '.' before the decimals) with the locale's group separator
     * every three integer digits and its decimal separator: "1,234.5".
     */
    static void appendDigits(char[] digits, StringBuffer out) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(LocaleProvider.getFormatLocale());
        int point = 0;
        while (point < digits.length && digits[point] != '.') {
            point++;
        }
        for (int i = 0; i < point; i++) {
            if (i > 0 && (point - i) % 3 == 0 && Character.isDigit(digits[i - 1])) {
                out.append(symbols.getGroupingSeparator());
            }
            out.append(digits[i]);
        }
        if (point < digits.length) {
            out.append(symbols.getDecimalSeparator());
            out.append(digits, point + 1, digits.length - point - 1);
        }
    }

    /**
     * Pads the decimals with zeros (or cuts them) to the given count; none for a count of 0 or less.
     * #VALUE! for more than 127 decimals.
     */
    static void applyPrecision(StringBuffer text, int decimals) throws FunctionException {
        if (decimals > 127) {
            throw new FunctionException((byte) 2);
        }
        char separator = DecimalFormatSymbols.getInstance(LocaleProvider.getFormatLocale()).getDecimalSeparator();
        int point = text.lastIndexOf(String.valueOf(separator));
        if (decimals <= 0) {
            if (point >= 0) {
                text.setLength(point);
            }
            return;
        }
        if (point < 0) {
            point = text.length();
            text.append(separator);
        }
        int have = text.length() - point - 1;
        if (have > decimals) {
            text.setLength(point + 1 + decimals);
        }
        for (; have < decimals; have++) {
            text.append('0');
        }
    }
}
