/*
 * Inverts the standard normal cumulative function for one evaluated argument. It starts from a
 * rational guess and refines it with Newton steps that call NORMSDIST.standardNormalCdf. The
 * static helper is package-visible for the functions that scale its result.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The inverse of the standard normal distribution (its helper serves LOGINV, NORMINV and
 * CONFIDENCE).
 */
public class NORMSINV extends AbstractFunction {

    private static final int[] argTypes = { 1 };

    public NORMSINV() {
        minArgs = 1;
        maxArgs = 1;
        functionIndex = 296;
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
            return new Double(inverseStandardNormal(eval.toDouble(args[0])));
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    /** The z with P(Z &lt;= z) = p, for 0 &lt; p &lt; 1 (#NUM! outside). */
    static double inverseStandardNormal(double p) throws FunctionException {
        // Written as a negated range test, so a NaN p also fails and throws #NUM!.
        if (!(p > 0 && p < 1)) {
            throw new FunctionException((byte) 5);
        }
        // a rational first guess, then Newton steps on the cumulative function
        double t = Math.sqrt(-2 * Math.log(p < 0.5 ? p : 1 - p));
        double z = t - (2.515517 + 0.802853 * t + 0.010328 * t * t)
                / (1 + 1.432788 * t + 0.189269 * t * t + 0.001308 * t * t * t);
        if (p < 0.5) {
            z = -z;
        }
        for (int i = 0; i < 20; i++) {
            double e = NORMSDIST.standardNormalCdf(z) - p;
            // The derivative of the cumulative function is the density exp(-z^2/2) / sqrt(2 pi),
            // so this is e divided by the density.
            double step = e * Math.sqrt(2 * Math.PI) * Math.exp(z * z / 2);
            z -= step;
            // The tolerance is relative once |z| exceeds 1; 20 steps is the upper bound. Example:
            // p = 0.5 gives a first guess near 0, and Newton settles on 0.
            if (Math.abs(step) < 1e-15 * Math.max(1, Math.abs(z))) {
                break;
            }
        }
        return z;
    }

    @Override
    public final int getCategory() {
        return 1;
    }
}
