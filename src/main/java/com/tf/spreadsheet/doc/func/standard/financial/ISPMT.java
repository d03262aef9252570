/*
 * Computes ISPMT from four numbers read through the argument evaluator, which is positioned at the
 * formula's cell so that references resolve from there. A zero period count throws a
 * FunctionException, and the first catch turns it into an ErrorValue with that code. Any other
 * throwable is logged and becomes the error with code 2.
 */
package com.tf.spreadsheet.doc.func.standard.financial;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * ISPMT(rate, per, nper, pv): the interest paid in period per (counted from 0) of a loan repaid in
 * equal parts of principal. No periods is #DIV/0!.
 */
public class ISPMT extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1, 1, 1 };

    public ISPMT() {
        minArgs = 4;
        maxArgs = 4;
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
            double per = engine.toDouble(args[1]);
            double nper = engine.toDouble(args[2]);
            double pv = engine.toDouble(args[3]);
            // Checked before dividing, because per / nper with nper 0 would give an infinite or
            // NaN result instead of an error.
            if (nper == 0) {
                throw new FunctionException((byte) 1);
            }
            // The interest falls linearly as principal is repaid. With pv 1000, rate 0.1 and nper
            // 4, period 0 gives 1000 * 0.1 * (0 - 1) = -100 and period 2 gives -50. A positive pv
            // gives a negative result.
            return FinanceCalc.result(pv * rate * (per / nper - 1));
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
