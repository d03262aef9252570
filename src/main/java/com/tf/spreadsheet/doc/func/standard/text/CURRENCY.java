/*
 * Implements a spreadsheet function that writes a number as locale currency text. evaluate reads
 * the value and the optional decimal count, defaulting to 0 decimals for languages "ko", "ja" and
 * "zn" and 2 otherwise. formatCurrency rounds the value, renders its digits through PdfTokenSource
 * and the FIXED helpers, then puts the CurrencySymbols symbol before or after them and marks
 * negative amounts in a language-dependent way.
 */
package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.base.TFLog;
import com.tf.common.i18n.LocaleProvider;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.format.CurrencySymbols;
import com.tf.spreadsheet.doc.format.PdfTokenSource;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.basic.math.ROUND;

import java.util.Locale;

public class CURRENCY extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1 };

    public CURRENCY() {
        argumentClass = 6;
        resultType = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return argumentTypes;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int shtIdx, int row, int col, int arrRow, int arrCol, byte prec, boolean status) {

        try {
            ArgEvaluator engine = getArgEvaluator(book);
            engine.setPosition(shtIdx, row, col);
            double target = engine.toDouble(args[0]);

            int decimals;
            Locale loc = LocaleProvider.getLocale();
            if (args.length == 2) {
                // The second argument is read as a double and converted with toInt.
                decimals = toInt(Double.valueOf(engine.toDouble(args[1])));
            } else {
                if(loc.getLanguage().equals("ko") || loc.getLanguage().equals("ja") || loc.getLanguage().equals("zn") ) {
                    decimals = 0;
                } else {
                    decimals = 2;
                }
            }

            return formatCurrency(target, decimals, loc);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }

    /**
     * Format a double number as a currency string.
     * @param target A double number to be formatted.
     * @param decimals
     *            The number of digits to be displayed to the right of the decimal point.
     * @param locale
     *            The locale deciding how negative amounts are written
     * @return A currency string with the specified number of digits to the right of the
     *         decimal point.
     * @throws FunctionException
     */
    private static String formatCurrency(double target, int decimals, Locale locale) throws FunctionException {
        // Decimal counts above 127 fall through to error code 2; zero and negative counts are
        // accepted.
        if (decimals <= (0x007F)) {
            double round = 0;

            // A whole number with positive decimals needs no rounding; otherwise ROUND.roundTo is
            // applied, and a rounding failure quietly gives 0.0.
            if (decimals > 0 && (target % 1.0 == 0.0)) {
                round = target;
            } else {
                try {
                    round = ROUND.roundTo(target, decimals);
                } catch (FunctionException ex) {
                    round = 0.0;
                }
            }

            // Negative decimals still round left of the point through roundTo but render with no
            // fraction digits.
            int digits = decimals < 0 ? 0 : decimals;

            try {
                StringBuffer result = new StringBuffer();
                PdfTokenSource fd = new PdfTokenSource(round, false, 0, digits);
                char[] chars = fd.toChars();
                // For negative amounts the first rendered character is dropped, leaving the
                // magnitude; the sign is expressed by the symbol placement below instead.
                if (round < 0) {
                    char[] tmp = new char[chars.length - 1];
                    System.arraycopy(chars, 1, tmp, 0, tmp.length);
                    chars = tmp;
                }
                CurrencySymbols t_currency = new CurrencySymbols();
                String resultStr = null;
                String currency = t_currency.symbol;
                if(t_currency.symbolFirst) {
                    FIXED.appendDigits(chars, result);
                    FIXED.applyPrecision(result, decimals);
                    // Symbol-first negatives, with S the symbol and D the digit text: zh_CN gives
                    // S-D, Korean and Japanese give -SD, all other languages give (SD).
                    if(round < 0) {
                        if(locale.getLanguage().equals("zh") && locale.getCountry().equals("CN")) {
                            resultStr = currency + "-" + result.toString();
                        } else if(locale.getLanguage().equals("ko") || locale.getLanguage().equals("ja") ) {
                            resultStr = "-" + currency + result.toString();
                        } else {
                            resultStr = "(" + currency + result.toString() + ")";
                        }
                    } else {
                        resultStr = currency + result.toString();
                    }
                } else {
                    FIXED.appendDigits(chars, result);
                    FIXED.applyPrecision(result, decimals);
                    // Symbol-after negatives are always wrapped in parentheses as (DS), whatever
                    // the language.
                    if(round < 0) {
                        resultStr = "(" + result.toString() + currency + ")";
                    } else {
                        resultStr = result.toString() + currency;
                    }
                }

                return resultStr;
            } catch (FunctionException ex) {
                throw ex;
            }

        }
        throw new FunctionException((byte) 2);
    }

    @Override
    public final boolean acceptsArrays() {
        return true;
    }
    
    /**
     * has only one required parameter
     */
    @Override
    public final int getMinArgCount() {
        return 1;
    }
}
