/*
 * Accepts only an argument that resolves to a String and passes it to DateSerial.parse with date
 * true and time false. A time in the text is matched and checked but left out of the result. Text
 * holding only a time is an error.
 */
package com.tf.spreadsheet.doc.func.standard.date;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * DATEVALUE(date_text): the serial number of a date typed as text (its time is left out). A
 * number, or text that isn't a date of the workbook's date system, is #VALUE!.
 */
public class DATEVALUE extends AbstractFunction {

    private static final int[] argumentTypes = { 1 };

    public DATEVALUE() {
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
            Object text = engine.resolve(args[0]);
            if (!(text instanceof String)) {
                // toText is still called on the non-text value, so any exception it throws reaches
                // the catch blocks ahead of error code 2.
                engine.toText(text);
                throw new FunctionException((byte) 2);
            }
            // For example, "2021-03-04 10:30" returns the serial of 2021-03-04 with no fraction.
            return Double.valueOf(DateSerial.parse(book, (String) text, true, false));
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
