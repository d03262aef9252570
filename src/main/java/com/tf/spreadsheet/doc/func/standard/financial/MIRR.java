/*
 * Computes MIRR by reading the first argument as a list of numbers through FinanceCalc.values and
 * the two rates through the argument evaluator, then splitting the flows by sign in one pass.
 * Receipts are carried forward to the last period at the reinvestment rate, and payments are
 * brought back to period 0 at the finance rate. The result is the per-period rate that links the
 * two totals.
 */
package com.tf.spreadsheet.doc.func.standard.financial;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * MIRR(values, finance_rate, reinvest_rate): the modified internal rate of return of cash flows:
 * payments discounted at the finance rate, receipts compounded at the reinvestment rate. Flows
 * without a payment and a receipt are #DIV/0!.
 */
public class MIRR extends AbstractFunction {

    private static final int[] argumentTypes = { 2, 1, 1 };

    public MIRR() {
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
            double[] values = FinanceCalc.values(book, shtIdx, new Object[] { args[0] });
            double financeRate = engine.toDouble(args[1]);
            double reinvestRate = engine.toDouble(args[2]);
            int n = values.length;
            double receipts = 0;
            double payments = 0;
            for (int i = 0; i < n; i++) {
                // A zero flow takes the payments branch, where it adds nothing.
                if (values[i] > 0) {
                    receipts += values[i] * Math.pow(1 + reinvestRate, n - 1 - i);
                } else {
                    payments += values[i] / Math.pow(1 + financeRate, i);
                }
            }
            if (receipts == 0 || payments == 0) {
                throw new FunctionException((byte) 1);
            }
            // n - 1 periods lie between the first flow and the last. Flows -100, 0, 121 at 10%
            // give receipts 121 and payments -100, so (121 / 100)^(1/2) - 1 = 0.1.
            return FinanceCalc.result(Math.pow(receipts / -payments, 1.0 / (n - 1)) - 1);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
