/*
 * Gives the current local date and time as one serial: DateSerial numbers the day in the
 * workbook's date system, and the time of day is added to it as a fraction.
 */
package com.tf.spreadsheet.doc.func.standard.date;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;

import java.time.LocalDateTime;

/**
 * NOW(): the serial number of the current date and time.
 */
public class NOW extends AbstractFunction {

    private static final int[] argumentTypes = {};

    public NOW() {
        minArgs = 0;
        maxArgs = 0;
        resultType = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return argumentTypes;
    }

    /** The date and time change without a change of the workbook. */
    @Override
    public final boolean isVolatile() {
        return true;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int shtIdx, int row, int col, int arrRow, int arrCol, byte prec, boolean status) {
        try {
            // A single reading of the clock supplies both the date and the time, so a call near
            // midnight can't pair one day's date with the next day's time; the system default time
            // zone applies.
            LocalDateTime now = LocalDateTime.now();
            long day = DateSerial.toSerial(book, now.getYear(), now.getMonthValue(), now.getDayOfMonth());
            // 86400e9 is the number of nanoseconds in a day, so noon adds 43200e9 / 86400e9 = 0.5
            // to the day's serial.
            return Double.valueOf(day + now.toLocalTime().toNanoOfDay() / 86400e9);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
