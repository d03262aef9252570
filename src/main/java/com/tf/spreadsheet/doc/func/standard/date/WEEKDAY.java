/*
 * Gives the day of the week of a serial: its whole days map to 0 for Sunday through 6 for
 * Saturday, and that number is then shifted so the first day of the chosen return type counts as
 * 1, with type 3 counting from 0 instead.
 */
package com.tf.spreadsheet.doc.func.standard.date;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * WEEKDAY(serial_number, return_type): the day of the week. Type 1 (the default) counts Sunday
 * as 1 to Saturday as 7, type 2 Monday as 1 to Sunday as 7, type 3 Monday as 0 to Sunday as 6,
 * types 11 to 17 count from Monday (11) to Sunday (17) as 1; other types are #NUM!.
 */
public class WEEKDAY extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1 };

    public WEEKDAY() {
        minArgs = 1;
        maxArgs = 2;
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
            double serial = DateSerial.serial(engine, book, args[0]);
            int type = args.length > 1 ? toInt(engine.toDouble(args[1])) : 1;
            // The date parts are discarded, so only an exception from this call counts; it runs
            // before the type check, so such an error wins over a bad type.
            DateSerial.toDate(book, serial);
            // the 1900 system's serial 1 is a Sunday (its calendar counts a 29 February 1900); the
            // 1904 system's serial 0 is the 1900 system's 1462
            int weekday = (int) (((long) serial + (book.getCalcOptions().usesDate1904() ? 1462 : 0) + 6) % 7);
            // first is the 0-based weekday (0 is Sunday) that is to count as 1: type 2 gives 1
            // (Monday), type 16 gives 6 (Saturday), and type 17 wraps to 0 (Sunday).
            int first;
            if (type >= 1 && type <= 3) {
                first = type == 1 ? 0 : 1;
            } else if (type >= 11 && type <= 17) {
                first = (type - 10) % 7;
            } else {
                throw new FunctionException((byte) 5);
            }
            // Adding 7 keeps the left side non-negative, because Java's % keeps the sign; Sunday
            // (0) with first 1 gives (0 - 1 + 7) % 7 + 1 = 7.
            int day = (weekday - first + 7) % 7 + 1;
            return Double.valueOf(type == 3 ? day - 1 : day);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
