/*
 * Evaluates P(Z <= z) for its single argument through the complementary error function. The static
 * helpers are package-visible, and the other normal functions call them directly. erfc picks a
 * power series for small |x| and a continued fraction for larger |x|, and handles negative x by
 * reflection.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The standard normal distribution's cumulative function (its helpers serve LOGNORMDIST and
 * NORMDIST).
 */
public class NORMSDIST extends AbstractFunction {

    private static final int[] argTypes = { 1 };

    public NORMSDIST() {
        minArgs = 1;
        maxArgs = 1;
        functionIndex = 294;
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
            return new Double(standardNormalCdf(eval.toDouble(args[0])));
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    /** P(Z &lt;= z) for a standard normal Z. */
    static double standardNormalCdf(double z) {
        // Uses Phi(z) = erfc(-z / sqrt 2) / 2. Example: z = 0 gives erfc(0) = 1, so the result is
        // 0.5.
        return 0.5 * erfc(-z / Math.sqrt(2));
    }

    /** The complementary error function, by its continued fraction and series (about 1e-15). */
    static double erfc(double x) {
        double ax = Math.abs(x);
        double r;
        // 2.5 is where the method switches; the alternating series loses accuracy as |x| grows,
        // and the continued fraction converges slowly near 0.
        if (ax < 2.5) {
            // series of erf
            double sum = ax;
            double term = ax;
            double x2 = ax * ax;
            for (int n = 1; n < 200; n++) {
                // term becomes (-1)^n x^(2n+1) / n!, and dividing by 2n + 1 gives the nth term of
                // the erf series scaled by sqrt(pi) / 2.
                term *= -x2 / n;
                double t = term / (2 * n + 1);
                sum += t;
                // The loop stops once a term is negligible relative to the sum; 200 terms is the
                // upper bound.
                if (Math.abs(t) < 1e-17 * Math.abs(sum)) {
                    break;
                }
            }
            r = 1 - 2 / Math.sqrt(Math.PI) * sum;
        } else {
            // continued fraction (modified Lentz)
            double tiny = 1e-300;
            double b = ax * ax + 0.5;
            // tiny stands in for zeros in the Lentz recurrences, so that neither d nor c ever
            // becomes a division by zero.
            double c = 1 / tiny;
            double d = 1 / b;
            double h = d;
            for (int i = 1; i < 300; i++) {
                double an = -i * (i - 0.5);
                b += 2;
                d = an * d + b;
                if (Math.abs(d) < tiny) {
                    d = tiny;
                }
                c = b + an / c;
                if (Math.abs(c) < tiny) {
                    c = tiny;
                }
                d = 1 / d;
                double del = d * c;
                h *= del;
                // del near 1 means further terms no longer change h; 300 iterations is the upper
                // bound.
                if (Math.abs(del - 1) < 1e-16) {
                    break;
                }
            }
            r = ax * h * Math.exp(-ax * ax) / Math.sqrt(Math.PI);
        }
        // Both branches work on |x|; erfc(-x) = 2 - erfc(x) recovers negative inputs.
        return x >= 0 ? r : 2 - r;
    }

    @Override
    public final int getCategory() {
        return 1;
    }
}
