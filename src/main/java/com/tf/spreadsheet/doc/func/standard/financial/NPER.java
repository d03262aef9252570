/*
 * Computes NPER from rate, payment and present value, with the future value and the payment timing
 * read through FinanceCalc when they are given. A zero rate takes the linear case; any other rate
 * solves the annuity equation for the period count with logarithms.
 */
package com.tf.spreadsheet.doc.func.standard.financial;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * NPER(rate, pmt, pv, fv, type): the number of periods in which payments bring a present value to a
 * future value (fv 0 and type 0 where left out); #NUM! where no number of periods does.
 */
public class NPER extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1, 1, 1, 1 };

    public NPER() {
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
            double pmt = engine.toDouble(args[1]);
            double pv = engine.toDouble(args[2]);
            double fv = FinanceCalc.optional(engine, args, 3, 0);
            int type = FinanceCalc.type(engine, args, 4);
            if (rate == 0) {
                if (pmt == 0) {
                    throw new FunctionException((byte) 5);
                }
                // With no interest, each payment moves the balance by pmt: pv 1000, fv 0 and pmt
                // -100 give -1000 / -100 = 10 periods.
                return FinanceCalc.result(-(pv + fv) / pmt);
            }
            // The ratio equals (1 + rate)^nper, and type 1 scales each payment by (1 + rate).
            // Example: rate 0.1, pmt -100, pv 500, fv 0 and type 0 give -100 / (-100 + 50) = 2,
            // and log 2 / log 1.1 ≈ 7.27.
            double ratio = (pmt * (1 + rate * type) - fv * rate) / (pmt * (1 + rate * type) + pv * rate);
            // A ratio not above 0 has no logarithm, and a rate at or below -1 leaves log(1 + rate)
            // undefined, so both are raised as errors rather than returned as NaN.
            if (ratio <= 0 || rate <= -1) {
                throw new FunctionException((byte) 5);
            }
            return FinanceCalc.result(Math.log(ratio) / Math.log(1 + rate));
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
