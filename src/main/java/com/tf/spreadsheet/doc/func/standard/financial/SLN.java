/*
 * Computes SLN by spreading cost less salvage evenly over the life. The three numbers are read
 * through the argument evaluator, positioned at the formula's cell.
 */
package com.tf.spreadsheet.doc.func.standard.financial;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * SLN(cost, salvage, life): the straight-line depreciation of one period. A life of 0 is #DIV/0!.
 */
public class SLN extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1, 1 };

    public SLN() {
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
            double cost = engine.toDouble(args[0]);
            double salvage = engine.toDouble(args[1]);
            double life = engine.toDouble(args[2]);
            // Only an exact zero is rejected; a negative life passes and gives a negative amount
            // per period.
            if (life == 0) {
                throw new FunctionException((byte) 1);
            }
            // Example: cost 1000, salvage 100 and life 9 give 100 per period. A salvage above the
            // cost gives a negative result.
            return FinanceCalc.result((cost - salvage) / life);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
