/*
 * Computes C(f + s - 1, s - 1) * p^s * (1 - p)^f from the three evaluated arguments, using
 * Combinatorics for the coefficient. Invalid counts or probabilities throw #NUM!, which becomes an
 * error value like any other FunctionException.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The probability of the given number of failures before the given number of successes, each
 * trial succeeding with the given probability (the counts cut to whole numbers).
 */
public class NEGBINOMDIST extends AbstractFunction {

    private static final int[] argTypes = { 1, 1, 1 };

    public NEGBINOMDIST() {
        minArgs = 3;
        maxArgs = 3;
        functionIndex = 292;
        resultType = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int sheet, int row, int col,
            int arrayRow, int arrayCol, byte mode, boolean inArray) {
        try {
            ArgEvaluator eval = getArgEvaluator(book);
            eval.setPosition(sheet, row, col);
            // The counts are floored before checking, so 2.9 failures acts as 2 and 0.5 successes
            // becomes 0 and fails the check.
            double failures = Math.floor(eval.toDouble(args[0]));
            double successes = Math.floor(eval.toDouble(args[1]));
            double p = eval.toDouble(args[2]);
            // At least one success is needed, because the coefficient chooses s - 1 positions.
            if (p < 0 || p > 1 || failures < 0 || successes < 1) {
                throw new FunctionException((byte) 5);
            }
            // Example: f = 2, s = 3, p = 0.5 gives C(4, 2) = 6 times 0.125 times 0.25 = 0.1875.
            return new Double(Combinatorics.combination(successes - 1, failures + successes - 1)
                    * Math.pow(p, successes) * Math.pow(1 - p, failures));
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    @Override
    public final int getCategory() {
        return 1;
    }
}
