/*
 * Reads both dates as serials and converts them to year, month and day with DateSerial.toDate.
 * Every unit is derived from one count of whole months or from serial differences. toDate checks
 * both dates before their order is tested, so an out-of-range date and a reversed pair both give
 * error code 5.
 */
package com.tf.spreadsheet.doc.func.standard.date;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

import java.time.LocalDate;
import java.util.Locale;

/**
 * DATEDIF(start_date, end_date, unit): the time between two dates in the unit "Y" (whole years),
 * "M" (whole months), "D" (days), "MD" (days, months and years left out), "YM" (months, years left
 * out) or "YD" (days, years left out). A start after the end, or another unit, is #NUM!.
 */
public class DATEDIF extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1, 1 };

    public DATEDIF() {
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
            double from = DateSerial.serial(engine, book, args[0]);
            double to = DateSerial.serial(engine, book, args[1]);
            // The unit is matched without regard to case, so "ym" and "YM" agree.
            String unit = engine.toText(args[2]).toUpperCase(Locale.ROOT);
            int[] start = DateSerial.toDate(book, from);
            int[] end = DateSerial.toDate(book, to);
            // Only whole days are compared, so two times on the same day never count as reversed.
            if ((long) from > (long) to) {
                throw new FunctionException((byte) 5);
            }
            // A month counts as whole only once the end's day reaches the start's day. From
            // 2020-01-31 to 2020-03-15 this gives 2 - 1 = 1 month.
            int months = (end[0] - start[0]) * 12 + end[1] - start[1] - (end[2] < start[2] ? 1 : 0);
            switch (unit) {
            case "Y":
                // This is integer division, so 23 months gives 1 year.
                return Double.valueOf(months / 12);
            case "M":
                return Double.valueOf(months);
            case "D":
                return Double.valueOf((long) to - (long) from);
            case "YM":
                return Double.valueOf(months % 12);
            case "MD":
                // the days from the start's day in the month before the end's
                int before = LocalDate.of(end[0], end[1], 1).minusMonths(1).lengthOfMonth();
                // From 2020-01-31 to 2020-03-15, the month before March has 29 days, so the result
                // is 15 - 31 + 29 = 13.
                return Double.valueOf(end[2] - start[2] + (end[2] < start[2] ? before : 0));
            case "YD":
                // the days from the start's month and day in the end's year, or in the year before
                int year = end[0];
                long day = anniversary(book, year, start);
                // From 2019-11-20 to 2020-03-01, the anniversary 2020-11-20 falls after the end.
                // The code therefore uses 2019-11-20 and gives 102 days.
                if (day > (long) to) {
                    day = anniversary(book, year - 1, start);
                }
                return Double.valueOf((long) to - day);
            default:
                throw new FunctionException((byte) 5);
            }
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }

    /** The serial of the date's month and day in a year (29 February as the 28th in another year). */
    private static long anniversary(Workbook book, int year, int[] date) {
        // The day is clamped into the target month, so 29 February becomes the 28th in a non-leap
        // year. Day 0, from serial 0 of the 1900 system, becomes the 1st.
        int length = LocalDate.of(year, date[1], 1).lengthOfMonth();
        return DateSerial.toSerial(book, year, date[1], Math.max(1, Math.min(date[2], length)));
    }
}
