/*
 * Builds a time of day from an hour, a minute and a second: the whole parts are summed as seconds,
 * a negative total is refused, and the rest is wrapped at one day and returned as a fraction of
 * the day.
 */
package com.tf.spreadsheet.doc.func.standard.date;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * TIME(hour, minute, second): the fraction of a day of a time. Each part is cut to a whole number;
 * a time past 24 hours counts from midnight again, one below zero is #NUM!.
 */
public class TIME extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1, 1 };

    public TIME() {
        minArgs = 3;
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
            // The casts truncate toward zero before scaling, so 1.9 hours counts as 1; a negative
            // part may be offset by the others, so TIME(1, -30, 0) is 1800 seconds.
            long seconds = (long) engine.toDouble(args[0]) * 3600 + (long) engine.toDouble(args[1]) * 60 + (long) engine.toDouble(args[2]);
            if (seconds < 0) {
                throw new FunctionException((byte) 5);
            }
            // The remainder wraps the time past midnight before the division by a double, so
            // TIME(25, 0, 0) is 90000 % 86400 = 3600 seconds, and 3600 / 86400.0 ≈ 0.0417.
            return Double.valueOf(seconds % 86400 / 86400.0);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
