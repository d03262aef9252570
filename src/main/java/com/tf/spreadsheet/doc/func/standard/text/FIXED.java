/*
 * Formats a number as text in three passes over one StringBuffer. PdfTokenSource turns the rounded
 * absolute value into plain digits, and appendDigits inserts the format locale's grouping and
 * decimal separators. applyPrecision then pads or trims the decimals. The sign is written first,
 * and when no_commas is set the grouping separators are stripped from the finished text.
 */
package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.base.TFLog;
import com.tf.common.i18n.LocaleProvider;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.format.PdfTokenSource;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.basic.math.ROUND;

import java.text.DecimalFormatSymbols;

/**
 * FIXED(number, [decimals], [no_commas]): the number rounded to decimals (2 when left out; left of
 * the point when negative) as text, with thousands separators unless no_commas is TRUE, in the
 * separators of the format locale; #VALUE! for more than 127 decimals. Its digit layout is what
 * DOLLAR and CURRENCY share.
 */
public final class FIXED extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1, 1 };

    public FIXED() {
        minArgs = 1;
        maxArgs = 3;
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
            double number = engine.toDouble(args[0]);
            int decimals = args.length > 1 ? toInt(engine.toDouble(args[1])) : 2;
            // no_commas is only read when it is given, so a call with one or two arguments always
            // keeps the grouping.
            boolean noCommas = args.length > 2 && ValueCoercer.toBoolean(true, engine.resolve(args[2]));
            if (decimals > 127) {
                throw new FunctionException((byte) 2);
            }
            // The sign is taken from the rounded value, so a number that rounds to zero, even
            // -0.0, prints without a minus.
            double round = ROUND.roundTo(number, decimals);
            // When decimals is negative the digit source is asked for no decimals, since roundTo
            // has already rounded that part away.
            char[] chars = new PdfTokenSource(Math.abs(round), false, 0, Math.max(0, decimals)).toChars();
            StringBuffer result = new StringBuffer(round < 0 ? "-" : "");
            appendDigits(chars, result);
            applyPrecision(result, decimals);
            char grouping = DecimalFormatSymbols.getInstance(LocaleProvider.getFormatLocale()).getGroupingSeparator();
            return noCommas ? result.toString().replace(String.valueOf(grouping), "") : result.toString();
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }

    /**
     * Appends plain digits ("1234.5", a '.' before the decimals) with the locale's group separator
     * every three integer digits and its decimal separator: "1,234.5".
     */
    static void appendDigits(char[] digits, StringBuffer out) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(LocaleProvider.getFormatLocale());
        // point ends at the index of '.', or at digits.length when the digits have no decimal
        // part.
        int point = 0;
        while (point < digits.length && digits[point] != '.') {
            point++;
        }
        for (int i = 0; i < point; i++) {
            // The test (point - i) % 3 == 0 marks each position with a multiple of three digits
            // still to come before the point. For "1234567.5", point is 7, so separators go before
            // indexes 1 and 4, giving 1,234,567.5. The isDigit test stops a separator from
            // following a non-digit.
            if (i > 0 && (point - i) % 3 == 0 && Character.isDigit(digits[i - 1])) {
                out.append(symbols.getGroupingSeparator());
            }
            out.append(digits[i]);
        }
        // The '.' itself is skipped, and the locale's decimal separator is written in its place.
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
        // Repeated here so that callers other than evaluate get the same limit.
        if (decimals > 127) {
            throw new FunctionException((byte) 2);
        }
        char separator = DecimalFormatSymbols.getInstance(LocaleProvider.getFormatLocale()).getDecimalSeparator();
        // The last occurrence is used because the decimal part always comes last; -1 means the
        // text has no decimals yet.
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
        // have counts the digits after the separator: "1,234.5" with 2 decimals has point 5 and
        // have 1, so one '0' is appended to give "1,234.50"; with 0 decimals the text was already
        // cut to "1,234".
        int have = text.length() - point - 1;
        if (have > decimals) {
            text.setLength(point + 1 + decimals);
        }
        for (; have < decimals; have++) {
            text.append('0');
        }
    }
}
