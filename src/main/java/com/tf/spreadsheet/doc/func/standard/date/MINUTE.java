/*
 * Gives a time's minute for a formula cell: the argument becomes a serial through DateSerial, that
 * serial becomes a count of seconds into the day, and the minutes are taken from that count.
 */
package com.tf.spreadsheet.doc.func.standard.date;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * MINUTE(serial_number): the minute of a time, 0 to 59, of the serial's fraction of a day rounded
 * to the second. A negative serial is #NUM!; text reads as a time.
 */
public class MINUTE extends AbstractFunction {

    private static final int[] argumentTypes = { 1 };

    public MINUTE() {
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
            int second = DateSerial.secondOfDay(book, DateSerial.serial(engine, book, args[0]));
            // Dividing by 60 gives the whole minutes into the day, and % 60 drops the hours, so
            // 45296 seconds (12:34:56) gives 754 % 60 = 34.
            return Double.valueOf(second / 60 % 60);
        } catch (FunctionException ex) {
            // A FunctionException keeps its own error code; any other failure is logged and
            // returns code 2.
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
