/*
 * Gives today's date as a serial in the workbook's date system, with no time of day, and reports
 * itself volatile.
 */
package com.tf.spreadsheet.doc.func.standard.date;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;

import java.time.LocalDate;

/**
 * TODAY(): the serial number of the current date.
 */
public class TODAY extends AbstractFunction {

    private static final int[] argumentTypes = {};

    public TODAY() {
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
            // LocalDate.now() reads the system clock in the default time zone; the date goes to
            // DateSerial as a year, a month and a day, so the serial is a whole number.
            LocalDate today = LocalDate.now();
            return Double.valueOf(DateSerial.toSerial(book, today.getYear(), today.getMonthValue(), today.getDayOfMonth()));
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
