/*
 * Builds a date from year, month and day numbers, letting java.time carry overflowing months and
 * days, then counts days from the base of the workbook's date system. The 1900 system counts from
 * 1899-12-30, less one below serial 61 to match the counted 29 February 1900. The 1904 system
 * counts from 1904-01-01.
 */
package com.tf.spreadsheet.doc.func.standard.date;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * DATE(year, month, day): the date's serial number. A year below 1900 counts from 1900; months
 * and days past their ends carry into the next month or year, as 0 and negative ones go back.
 */
public class DATE extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1, 1 };

    public DATE() {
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
            int year = toInt(engine.toDouble(args[0]));
            int month = toInt(engine.toDouble(args[1]));
            int day = toInt(engine.toDouble(args[2]));
            // A year of 100 becomes 2000, and 99 becomes 1999.
            if (year < 1900) {
                year += 1900;
            }
            // Only a negative year can still be below 1900 here: -5 gives 1895.
            if (year < 1900 || year > 9999) {
                throw new FunctionException((byte) 5);
            }
            // Month and day are added as offsets from 1 January. DATE(2021, 14, 0) moves 13 months
            // to 2022-02-01 and then back one day to 2022-01-31.
            LocalDate date = LocalDate.of(year, 1, 1).plusMonths(month - 1L).plusDays(day - 1L);
            boolean date1904 = book.getCalcOptions().usesDate1904();
            long serial = ChronoUnit.DAYS.between(date1904 ? LocalDate.of(1904, 1, 1) : LocalDate.of(1899, 12, 30), date);
            // the 1900 system counts a 29 February 1900, so the days before March are one less
            if (!date1904 && serial < 61) {
                serial--;
            }
            // This catches dates before the base, such as a 1900s date in the 1904 system, and
            // years pushed past 9999 by carried months or days.
            if (serial < 0 || date.getYear() > 9999) {
                throw new FunctionException((byte) 5);
            }
            return Double.valueOf(serial);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
