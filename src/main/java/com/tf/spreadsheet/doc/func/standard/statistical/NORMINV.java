/*
 * Evaluates p, mean and sd, then shifts and scales the standard normal inverse from NORMSINV into
 * mean + sd * z. The sd test comes first, so the check of p inside the helper runs only for a
 * positive sd. Both failures raise #NUM!.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The inverse of the normal distribution with the given mean and standard deviation; #NUM! for a
 * probability outside 0..1 (ends excluded) or a standard deviation not above 0.
 */
public class NORMINV extends AbstractFunction {

    private static final int[] argTypes = { 1, 1, 1 };

    public NORMINV() {
        minArgs = 3;
        maxArgs = 3;
        functionIndex = 295;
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
            double p = eval.toDouble(args[0]);
            double mean = eval.toDouble(args[1]);
            double sd = eval.toDouble(args[2]);
            if (sd <= 0) {
                throw new FunctionException((byte) 5);
            }
            // Example: p = 0.5, mean 10 and sd 2 give z = 0, so the result is 10; p = 0.8413 gives
            // z near 1 and a result near 12.
            return new Double(mean + sd * NORMSINV.inverseStandardNormal(p));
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
