/*
 * Computes NPV by reading the rate, then passing every remaining argument to FinanceCalc.values to
 * gather the flows and to FinanceCalc.npv to discount them.
 */
package com.tf.spreadsheet.doc.func.standard.financial;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * NPV(rate, value1, value2, ...): the present value of cash flows at the ends of periods 1, 2, ...
 * (in ranges and arrays only numbers count). A rate of -100% is #DIV/0!.
 */
public class NPV extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 6 };

    public NPV() {
        minArgs = 2;
        maxArgs = 255;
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
            // The rate is rejected before any flow is read, so this error takes precedence over
            // any failure in the flow arguments.
            if (rate == -1) {
                throw new FunctionException((byte) 1);
            }
            // Drops the rate so that only the flows, args 1 onward, are passed on. At least one
            // flow exists because minArgs is 2.
            Object[] values = new Object[args.length - 1];
            System.arraycopy(args, 1, values, 0, values.length);
            return FinanceCalc.result(FinanceCalc.npv(rate, FinanceCalc.values(book, shtIdx, values), 1));
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
