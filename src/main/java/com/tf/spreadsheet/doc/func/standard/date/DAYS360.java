/*
 * Converts both dates to year, month and day and adjusts the two day numbers by the chosen method.
 * It then counts every year as 360 days and every month as 30. The result is negative when the end
 * comes before the start.
 */
package com.tf.spreadsheet.doc.func.standard.date;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.formula.ValueCoercer;

import java.time.LocalDate;

/**
 * DAYS360(start_date, end_date, method): the days between two dates in a year of twelve 30-day
 * months. The US method (FALSE, the default) takes a start on the last day of its month as the
 * 30th, and an end on the 31st as the 1st of the next month when the start is before the 30th, else
 * as the 30th; the European method (TRUE) takes each 31st as the 30th.
 */
public class DAYS360 extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1, 1 };

    public DAYS360() {
        minArgs = 2;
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
            int[] start = DateSerial.toDate(book, DateSerial.serial(engine, book, args[0]));
            int[] end = DateSerial.toDate(book, DateSerial.serial(engine, book, args[1]));
            // With only two arguments, the US method is used.
            boolean european = args.length > 2 && ValueCoercer.toBoolean(true, engine.resolve(args[2]));
            int startDay = Math.min(start[2], 30);
            int endDay = Math.min(end[2], 30);
            int endMonth = end[1];
            if (!european) {
                // A start on the last day of its month, such as 28 February 2021, counts as the
                // 30th.
                if (start[2] >= LocalDate.of(start[0], start[1], 1).lengthOfMonth()) {
                    startDay = 30;
                }
                // For a start of 2021-01-15 and an end of 2021-03-31, the end becomes day 1 of
                // month 4, giving 3 * 30 + 1 - 15 = 76.
                if (end[2] == 31 && startDay < 30) {
                    endDay = 1;
                    endMonth++;
                }
            }
            // From 2021-01-31 to 2021-03-31, both methods set both days to 30, giving 2 * 30 = 60.
            return Double.valueOf((end[0] - start[0]) * 360 + (endMonth - start[1]) * 30 + endDay - startDay);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
