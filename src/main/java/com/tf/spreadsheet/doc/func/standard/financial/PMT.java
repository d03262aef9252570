/*
 * Computes PMT from rate, period count and present value. The optional future value and timing are
 * read through FinanceCalc, and the payment itself comes from FinanceCalc.pmt.
 */
package com.tf.spreadsheet.doc.func.standard.financial;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * PMT(rate, nper, pv, fv, type): the payment per period that brings a present value to a future
 * value (fv 0 and type 0 where left out). No periods is #NUM!.
 */
public class PMT extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1, 1, 1, 1 };

    public PMT() {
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
            double pv = engine.toDouble(args[2]);
            // Only a zero period count is rejected here. The check runs before fv and type are
            // read, so this error takes precedence over a bad optional argument.
            if (nper == 0) {
                throw new FunctionException((byte) 5);
            }
            // The arguments past the third are fetched by index: fv from index 3 and the timing
            // from index 4, whether or not they were given.
            return FinanceCalc.result(FinanceCalc.pmt(rate, nper, pv, FinanceCalc.optional(engine, args, 3, 0), FinanceCalc.type(engine, args, 4)));
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
