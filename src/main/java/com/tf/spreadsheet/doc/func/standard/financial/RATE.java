/*
 * Computes RATE by passing FinanceCalc.root a function of the rate: the future value the annuity
 * reaches at that rate, less the wanted fv. The guess and the bounds -1 and 10 go along with it.
 * The answer is the rate at which that difference is zero. All inputs are read before the search,
 * and the lambda captures them.
 */
package com.tf.spreadsheet.doc.func.standard.financial;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * RATE(nper, pmt, pv, fv, type, guess): the interest rate per period at which payments bring a
 * present value to a future value (fv 0, type 0 and guess 10% where left out): the root of the
 * annuity's equation nearest the guess, between -100% and 1000%; #NUM! where there is none.
 */
public class RATE extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1, 1, 1, 1, 1 };

    public RATE() {
        minArgs = 3;
        maxArgs = 6;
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
            final double nper = engine.toDouble(args[0]);
            final double pmt = engine.toDouble(args[1]);
            final double pv = engine.toDouble(args[2]);
            final double fv = FinanceCalc.optional(engine, args, 3, 0);
            final int type = FinanceCalc.type(engine, args, 4);
            // The guess is read before the nper check, so a failure reading it comes out first.
            double guess = FinanceCalc.optional(engine, args, 5, 0.1);
            // With no periods there is no equation to solve, so a count not above 0 is rejected
            // before any search.
            if (nper <= 0) {
                throw new FunctionException((byte) 5);
            }
            return FinanceCalc.result(FinanceCalc.root(rate -> FinanceCalc.fv(rate, nper, pmt, pv, type) - fv, guess, -1, 10));
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
