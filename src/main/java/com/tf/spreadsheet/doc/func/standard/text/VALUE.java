/*
 * Evaluates VALUE. The argument is resolved once, and then the value's kind picks the path:
 * numbers and errors pass through, a blank gives 0, and other non-text gives code 2. Text is
 * trimmed and read first by the workbook's number parser and, only when that throws
 * NumberFormatException, by DateSerial as a date or time. The shared numberParser keeps its result
 * in a field, so its value is read right after parse.
 */
package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.standard.date.DateSerial;

/**
 * VALUE(text): the number that text stands for as a cell reads it when typed: a number in the
 * user's notation (a trailing % divides by 100), else date and time text as DATEVALUE and
 * TIMEVALUE read it (DateSerial); #VALUE! for other text and for TRUE/FALSE. A number is its
 * own value, a blank 0.
 */
public class VALUE extends AbstractFunction {

    private static final int[] argumentTypes = { 1 };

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
            // An error range is returned as it is rather than being turned into an ErrorValue, so
            // its code survives.
            if (value instanceof Number || value instanceof ErrorRange) {
                return value;
            }
            if (value == null || value instanceof BlankArg) {
                return Double.valueOf(0);
            }
            // Booleans and any other non-text value end here, with code 2.
            if (!(value instanceof String)) {
                throw new FunctionException((byte) 2);
            }
            // Leading and trailing white space is removed before parsing, so " 12 " reads as 12.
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
            // parse stores its result in the workbook's shared parser instead of returning it, so
            // value must be read right away, before another parse can overwrite it.
            book.numberParser.parse(text.toCharArray());
            return book.numberParser.value;
        } catch (NumberFormatException notANumber) {
            // a date or a time
        }
        // A failure here is DateSerial's own FunctionException, which evaluate turns into an
        // ErrorValue.
        return DateSerial.parse(book, text, true, true);
    }
}
