/*
 * Computes SYD from cost, salvage, life and period. Each period is weighted by the years left
 * against the digit sum 1 + 2 + ... + life.
 */
package com.tf.spreadsheet.doc.func.standard.financial;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * SYD(cost, salvage, life, per): the sum-of-years' digits depreciation of period per. A life or
 * period not above 0, or a period after the life, is #NUM!.
 */
public class SYD extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1, 1, 1 };

    public SYD() {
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
            double cost = engine.toDouble(args[0]);
            double salvage = engine.toDouble(args[1]);
            double life = engine.toDouble(args[2]);
            double per = engine.toDouble(args[3]);
            // A fractional period between 0 and life passes and is used unchanged in the weight.
            if (life <= 0 || per <= 0 || per > life) {
                throw new FunctionException((byte) 5);
            }
            // life * (life + 1) / 2 is the digit sum, so the weight is (life - per + 1) over it.
            // Cost 1000, salvage 100 and life 3 give 900 * 3 * 2 / 12 = 450 for period 1, then 300
            // and 150.
            return FinanceCalc.result((cost - salvage) * (life - per + 1) * 2 / (life * (life + 1)));
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
