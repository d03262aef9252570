/*
 * Reads the format locale's currency symbol and, from the locale's currency pattern, whether the
 * symbol comes before the amount.
 */
package com.tf.spreadsheet.doc.format;

import com.tf.common.i18n.LocaleProvider;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * The currency symbol of the format locale and on which side of the amount it stands.
 */
public class CurrencySymbols {
    public final String symbol;
    public final boolean symbolFirst;

    public CurrencySymbols() {
        Locale locale = LocaleProvider.getFormatLocale();
        symbol = DecimalFormatSymbols.getInstance(locale).getCurrencySymbol();
        NumberFormat f = NumberFormat.getCurrencyInstance(locale);
        // A formatter that is not a DecimalFormat falls back to a pattern with the symbol first.
        String pattern = f instanceof DecimalFormat ? ((DecimalFormat) f).toPattern() : "\u00A4#";
        int sign = pattern.indexOf('\u00A4');
        int digit = pattern.indexOf('#') < 0 ? pattern.indexOf('0') : pattern.indexOf('#');
        // Compares the position of the ¤ sign with the first digit placeholder: ¤#,##0.00 gives
        // true and #,##0.00 ¤ gives false; a missing sign or a missing digit also gives true.
        symbolFirst = sign < 0 || digit < 0 || sign < digit;
    }
}
