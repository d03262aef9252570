/*
 * Reads x, alpha, beta and an optional interval, rescales x to 0..1 and returns the regularized
 * incomplete beta at that point. incompleteBeta builds its prefactor from GAMMALN.logGamma and
 * evaluates a continued fraction by the modified Lentz method. It uses the fraction either
 * directly or through the symmetry I_x(a, b) = 1 - I_(1-x)(b, a).
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The cumulative beta distribution on the interval A..B; its regularized incomplete beta, on which
 * the F and t distributions rest, serves them.
 */
public class BETADIST extends AbstractFunction {

    private static final int[] argTypes = { 1 };

    public BETADIST() {
        minArgs = 3;
        maxArgs = 5;
        functionIndex = 270;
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
            // Each argument is converted at the formula's position; a failed conversion throws
            // with its code and is caught below.
            double v = eval.toDouble(args[0]);
            double alpha = eval.toDouble(args[1]);
            double beta = eval.toDouble(args[2]);
            // the interval A..B, 0..1 when left out
            double a = args.length > 3 ? eval.toDouble(args[3]) : 0;
            double b = args.length > 4 ? eval.toDouble(args[4]) : 1;
            // Rejects shape parameters that are not positive, an empty or reversed interval, and
            // an x outside it; an x equal to A or B is allowed.
            if (alpha <= 0 || beta <= 0 || a >= b || v < a || v > b) {
                throw new FunctionException((byte) 5);
            }
            // For example x 2 on 0..4 becomes 0.5, and with alpha and beta both 1, I_0.5(1, 1) is
            // 0.5.
            return new Double(incompleteBeta(alpha, beta, (v - a) / (b - a)));
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    /** The regularized incomplete beta I_x(a, b), for 0 &lt;= x &lt;= 1. */
    static double incompleteBeta(double a, double b, double x) {
        // The ends are returned directly, so Math.log(x) and Math.log(1 - x) below never see 0.
        if (x <= 0) {
            return 0;
        }
        if (x >= 1) {
            return 1;
        }
        // The prefactor x^a (1-x)^b / B(a, b) is formed in logs, so large shapes do not overflow.
        double front = Math.exp(GAMMALN.logGamma(a + b) - GAMMALN.logGamma(a) - GAMMALN.logGamma(b)
                + a * Math.log(x) + b * Math.log(1 - x));
        // The fraction converges fastest below (a + 1) / (a + b + 2), and above that point the
        // symmetric form is used. For a = b = 1 and x = 0.5 the threshold is 0.5, so the second
        // branch runs: prefactor 0.25, fraction 2, result 0.5.
        if (x < (a + 1) / (a + b + 2)) {
            return front * fraction(a, b, x) / a;
        }
        return 1 - front * fraction(b, a, 1 - x) / b;
    }

    /** The same function, as TDIST names it. */
    static double compute(double a, double b, double x) {
        return incompleteBeta(a, b, x);
    }

    /** The continued fraction of the incomplete beta (modified Lentz). */
    private static double fraction(double a, double b, double x) {
        // tiny replaces any denominator that comes near 0, so the Lentz divisions never divide by
        // zero.
        double tiny = 1e-300;
        double c = 1;
        double d = 1 - (a + b) * x / (a + 1);
        if (Math.abs(d) < tiny) {
            d = tiny;
        }
        d = 1 / d;
        double h = d;
        // Each pass applies the even term and then the odd term of the fraction. At most 300
        // passes run, and the loop stops once a factor lies within 1e-15 of 1.
        for (int m = 1; m <= 300; m++) {
            int m2 = 2 * m;
            // The even term is m(b - m)x / ((a + 2m - 1)(a + 2m)); for a = b = 1 and m = 1 it is
            // 0.
            double aa = m * (b - m) * x / ((a + m2 - 1) * (a + m2));
            d = 1 + aa * d;
            if (Math.abs(d) < tiny) {
                d = tiny;
            }
            c = 1 + aa / c;
            if (Math.abs(c) < tiny) {
                c = tiny;
            }
            d = 1 / d;
            h *= d * c;
            // The odd term is -(a + m)(a + b + m)x / ((a + 2m)(a + 2m + 1)). For a = b = 1 and x =
            // 0.5 it is -0.25, which makes del exactly 1 and ends the loop.
            aa = -(a + m) * (a + b + m) * x / ((a + m2) * (a + m2 + 1));
            d = 1 + aa * d;
            if (Math.abs(d) < tiny) {
                d = tiny;
            }
            c = 1 + aa / c;
            if (Math.abs(c) < tiny) {
                c = tiny;
            }
            d = 1 / d;
            double del = d * c;
            h *= del;
            if (Math.abs(del - 1) < 1e-15) {
                break;
            }
        }
        return h;
    }

    @Override
    public final int getCategory() {
        return 1;
    }
}
