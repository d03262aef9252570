/*
 * Computes fixed-declining balance depreciation for one period by walking every period from the
 * first. Each step takes the rate of the value still left and adds the amount to a running total,
 * and the last step's amount is the result. The first period is prorated by month, and the extra
 * period allowed when month is below 12 takes the remaining months. FinanceCalc supplies the
 * default month and turns a non-finite result into #NUM!.
 */
package com.tf.spreadsheet.doc.func.standard.financial;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * DB(cost, salvage, life, period, month): the fixed-declining balance depreciation of a period at
 * the rate 1 - (salvage / cost)^(1 / life) rounded to three places; the first year has month
 * months (12 where left out) and a period after the life the rest of them. A negative cost or
 * salvage, a life or period not above 0, a month outside 1 to 12, or a period after the last, is
 * #NUM!.
 */
public class DB extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1, 1, 1, 1 };

    public DB() {
        minArgs = 4;
        maxArgs = 5;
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
            double cost = engine.toDouble(args[0]);
            double salvage = engine.toDouble(args[1]);
            double life = engine.toDouble(args[2]);
            int period = toInt(engine.toDouble(args[3]));
            int month = toInt(FinanceCalc.optional(engine, args, 4, 12));
            if (cost < 0 || salvage < 0 || life <= 0 || period <= 0 || month < 1 || month > 12
                    || period > life + (month < 12 ? 1 : 0)) {
                throw new FunctionException((byte) 5);
            }
            // Example: cost 1000000, salvage 100000 and life 6 give 1 - 0.1^(1/6) ≈ 0.3187, which
            // rounds to 0.319.
            double rate = Math.round((1 - Math.pow(salvage / cost, 1 / life)) * 1000) / 1000.0;
            double total = 0;
            double depreciation = 0;
            for (int i = 1; i <= period; i++) {
                if (i == 1) {
                    // With month 7, period 1 is 1000000 * 0.319 * 7 / 12 ≈ 186083.33.
                    depreciation = cost * rate * month / 12;
                } else if (i > life) {
                    // This branch is reached only when month is below 12, because otherwise period
                    // never exceeds life.
                    depreciation = (cost - total) * rate * (12 - month) / 12;
                } else {
                    depreciation = (cost - total) * rate;
                }
                total += depreciation;
            }
            return FinanceCalc.result(depreciation);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
