/*
 * Reads the argument as a serial through DateSerial.serial, which takes numbers, numeric text or
 * date text, and returns the day element of DateSerial.toDate.
 */
package com.tf.spreadsheet.doc.func.standard.date;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * DAY(serial_number): the day of the month of a date, 1 to 31 (serial 0 of the 1900 system is
 * day 0). A negative serial or one past 9999 is #NUM!; text reads as a date.
 */
public class DAY extends AbstractFunction {

    private static final int[] argumentTypes = { 1 };

    public DAY() {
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
            // toDate drops the fraction of the serial, so 45000.75 has the same day as 45000. In
            // the 1900 system, serial 60 gives 29 and serial 0 gives 0.
            return Double.valueOf(DateSerial.toDate(book, DateSerial.serial(engine, book, args[0]))[2]);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
