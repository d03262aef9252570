/*
 * Implements a spreadsheet function that writes a number as dollar text: it rounds to the
 * requested decimals (2 by default, whatever the locale), renders the digits through
 * PdfTokenSource and the FIXED helpers, prefixes "$" and wraps negative amounts in parentheses.
 */
package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.base.TFLog;
import com.tf.common.i18n.LocaleProvider;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.format.PdfTokenSource;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.basic.math.ROUND;

public class DOLLAR extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1 };

    public DOLLAR() {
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

            LocaleProvider.getLocale();
            int decimals = 2;
            if (args.length == 2) {
                decimals = toInt(Double.valueOf(engine.toDouble(args[1])));
            }

            return formatDollar(target, decimals);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }

    /**
     * Format a double number as a dollar string.
     * @param target A double number to be formatted.
     * @param decimals
     *            The number of digits to be displayed to the right of the decimal point.
     * @return A dollar string with the specified number of digits to the right of the
     *         decimal point.
     * @throws FunctionException
     */
    private static String formatDollar(double target, int decimals) throws FunctionException {
        // Decimal counts above 127 give error code 2; negative counts round left of the point and
        // show no fraction digits.
        if (decimals <= (0x007F)) {
            double round = 0;

            // Whole numbers skip rounding when decimals are positive; a failed roundTo falls back
            // to 0.0.
            if (decimals > 0 && (target % 1.0 == 0.0)) {
                round = target;
            } else {
                try {
                    round = ROUND.roundTo(target, decimals);
                } catch (FunctionException ex) {
                    round = 0.0;
                }
            }

            int digits = decimals < 0 ? 0 : decimals;

            try {
                StringBuffer result = new StringBuffer();
                PdfTokenSource fd = new PdfTokenSource(round, false, 0, digits);
                char[] chars = fd.toChars();
                // The leading rendered character of a negative amount is removed so that the
                // parentheses alone mark the sign.
                if (round < 0) {
                    char[] tmp = new char[chars.length - 1];
                    System.arraycopy(chars, 1, tmp, 0, tmp.length);
                    chars = tmp;
                }

                FIXED.appendDigits(chars, result);
                FIXED.applyPrecision(result, decimals);
                // Example: if -3.456 at 2 decimals renders as the digits 3.46, the result is
                // ($3.46); 3.456 gives $3.46.
                String currency = "$" + result.toString();
                if(round < 0) {
                    currency = "(" + currency + ")";
                }
                return currency;
            } catch (FunctionException ex) {
                // Rethrown so evaluate turns it into an ErrorValue carrying the same code.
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
