package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.format.DateFormatSymbols;
import com.tf.spreadsheet.doc.format.FormatInput;
import com.tf.spreadsheet.doc.format.FormatParser;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * VALUE(text): the number that text stands for as a cell reads it when typed: a number in the
 * user's notation (a trailing % divides by 100), a date in the locale's short date order or
 * year first, a time (h:mm, h:mm:ss, with AM or PM), or a date and a time; #VALUE! for other
 * text and for TRUE/FALSE. A number is its own value, a blank 0.
 */
public class VALUE extends AbstractFunction {

    private static final int[] argumentTypes = { 1 };

    /** a time at the end of the text: the text before it, hours, minutes, seconds, AM/PM */
    private static final Pattern TIME = Pattern.compile("(.*?)\\s*(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}(?:\\.\\d*)?))?\\s*([AaPp][Mm])?");

    public VALUE() {
        minArgs = 1;
        maxArgs = 1;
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
            Object value = engine.resolve(args[0]);
            if (value instanceof Number || value instanceof ErrorRange) {
                return value;
            }
            if (value == null || value instanceof BlankArg) {
                return Double.valueOf(0);
            }
            if (!(value instanceof String)) {
                throw new FunctionException((byte) 2);
            }
            return Double.valueOf(parse(book, ((String) value).trim()));
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }

    /** The number, date or time that typed text reads as; #VALUE! when it reads as none. */
    private static double parse(Workbook book, String text) throws FunctionException {
        try {
            book.numberParser.parse(text.toCharArray());
            return book.numberParser.value;
        } catch (NumberFormatException notANumber) {
            // a date or a time
        }
        double time = 0;
        Matcher m = TIME.matcher(text);
        if (m.matches()) {
            int hours = Integer.parseInt(m.group(2));
            if (m.group(5) != null) {
                if (hours < 1 || hours > 12) {
                    throw new FunctionException((byte) 2);
                }
                hours = hours % 12 + (Character.toUpperCase(m.group(5).charAt(0)) == 'P' ? 12 : 0);
            }
            double seconds = m.group(4) == null ? 0 : Double.parseDouble(m.group(4));
            time = (hours * 3600 + Integer.parseInt(m.group(3)) * 60 + seconds) / 86400;
            text = m.group(1);
            if (text.length() == 0) {
                return time;
            }
        }
        FormatParser parser = new FormatParser();
        String[] formats = { new DateFormatSymbols(Locale.getDefault()).dateFormatStrings[0], "yyyy/mm/dd" };
        for (String format : formats) {
            try {
                double date = parser.parseValue(parser.parseFormat(format), new FormatInput(text), false);
                return date - (book.getCalcOptions().usesDate1904() ? 1462 : 0) + time;
            } catch (IllegalArgumentException notThisOrder) {
                // the next order
            }
        }
        throw new FunctionException((byte) 2);
    }
}
