/*
 * Computes declining balance depreciation for one period in closed form. The value at the start of
 * the period is the cost shrunk by the rate once for each earlier period, and the period's charge
 * is the rate of that value, limited so the value never falls below salvage. FinanceCalc supplies
 * the default factor and rejects a non-finite result.
 */
package com.tf.spreadsheet.doc.func.standard.financial;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * DDB(cost, salvage, life, period, factor): the declining balance depreciation of a period, factor
 * / life of the value left (factor 2, double-declining, where left out), never below the salvage. A
 * negative cost or salvage, a life, period or factor not above 0, or a period after the life, is
 * #NUM!.
 */
public class DDB extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1, 1, 1, 1 };

    public DDB() {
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
            double period = engine.toDouble(args[3]);
            double factor = FinanceCalc.optional(engine, args, 4, 2);
            if (cost < 0 || salvage < 0 || life <= 0 || period <= 0 || factor <= 0 || period > life) {
                throw new FunctionException((byte) 5);
            }
            // Capping the rate at 1 keeps 1 - rate from going negative, where a fractional period
            // would make pow return NaN; at rate 1, the whole cost less salvage goes in period 1.
            double rate = Math.min(factor / life, 1);
            double before = cost * Math.pow(1 - rate, period - 1);
            // Example: cost 2400, salvage 300, life 10, factor 2 and period 1 give rate 0.2 and
            // min(480, 2100) = 480; once the value is at or below salvage, the charge is 0.
            return FinanceCalc.result(Math.max(0, Math.min(before * rate, before - salvage)));
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
