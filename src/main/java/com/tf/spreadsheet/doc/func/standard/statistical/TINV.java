/*
 * Inverts the two-tailed t-distribution by inverting the regularized incomplete beta through
 * BETAINV and converting the beta variable back to t. The inputs are validated first, and the
 * degrees are floored before the check.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The t at which Student's two-tailed t-distribution with the given degrees of freedom (cut to a
 * whole number) reaches the probability: the inverse of TDIST(t, degrees, 2).
 */
public class TINV extends AbstractFunction {

    private static final int[] argTypes = { 1, 1 };

    public TINV() {
        minArgs = 2;
        maxArgs = 2;
        functionIndex = 332;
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
            double degrees = Math.floor(eval.toDouble(args[1]));
            // p may equal 1 but not 0; degrees below 1 after flooring, such as 0.9, fail with
            // #NUM!.
            if (p <= 0 || p > 1 || degrees < 1) {
                throw new FunctionException((byte) 5);
            }
            // TDIST's two-tailed probability is I_x(degrees/2, 1/2) at x = degrees / (degrees + t^2)
            double x = BETAINV.inverseBeta(degrees / 2, 0.5, p);
            // Solving x = d / (d + t^2) for t gives t^2 = d(1 - x) / x; an x of 1 would give t =
            // 0.
            return new Double(Math.sqrt(degrees * (1 - x) / x));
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
