/*
 * Computes PV in closed form from rate, period count and payment, with fv and timing read through
 * FinanceCalc when they are given.
 */
package com.tf.spreadsheet.doc.func.standard.financial;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * PV(rate, nper, pmt, fv, type): the present value of payments and a future value (fv 0 and
 * type 0, payments at the periods' ends, where left out).
 */
public class PV extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1, 1, 1, 1 };

    public PV() {
        minArgs = 3;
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
            double rate = engine.toDouble(args[0]);
            double nper = engine.toDouble(args[1]);
            double pmt = engine.toDouble(args[2]);
            double fv = FinanceCalc.optional(engine, args, 3, 0);
            int type = FinanceCalc.type(engine, args, 4);
            // At a zero rate the formula below would divide by zero, so the payments simply add
            // up: pmt -100 over 10 periods with fv 0 gives 1000.
            if (rate == 0) {
                return FinanceCalc.result(-(fv + pmt * nper));
            }
            double growth = Math.pow(1 + rate, nper);
            // The annuity sum (growth - 1) / rate is scaled by (1 + rate) for type 1, added to fv
            // and discounted by growth. Example: rate 0.1, nper 2, pmt -100 and type 0 give growth
            // 1.21 and sum 2.1, so the result is 210 / 1.21 ≈ 173.55.
            return FinanceCalc.result(-(fv + pmt * (1 + rate * type) * (growth - 1) / rate) / growth);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
