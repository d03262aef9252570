/*
 * Gives a date's year for a formula cell: DateSerial turns the argument into a serial and the
 * serial into date parts, and index 0 of those parts is the year.
 */
package com.tf.spreadsheet.doc.func.standard.date;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * YEAR(serial_number): the year of a date, 1900 to 9999 (1904 to 9999 in the 1904 date system).
 * A negative serial or one past 9999 is #NUM!; text reads as a date.
 */
public class YEAR extends AbstractFunction {

    private static final int[] argumentTypes = { 1 };

    public YEAR() {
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
            // No range check is made here, so a serial that is out of range can only be refused
            // inside DateSerial, which also knows the workbook's date system.
            return Double.valueOf(DateSerial.toDate(book, DateSerial.serial(engine, book, args[0]))[0]);
        } catch (FunctionException ex) {
            // Errors thrown on purpose keep their code; others are logged and become code 2.
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
