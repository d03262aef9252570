/*
 * Inverts the cumulative beta by bisection on BETADIST.incompleteBeta and rescales the answer from
 * 0..1 to the interval A..B. The other static helpers do not depend on evaluate. The incomplete
 * gamma pair each choose a series or a continued fraction by where x lies. inverse either brackets
 * and bisects the upper gamma tail or delegates to NORMSINV.inverseStandardNormal.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The inverse of the cumulative beta distribution on the interval A..B. Its helpers: the inverse
 * of the regularized incomplete beta (for TINV), the regularized incomplete gamma functions, on
 * which the gamma and chi-squared distributions rest, and the inverse of the distributions that
 * CHIINV and CONFIDENCE ask for.
 */
public class BETAINV extends AbstractFunction {

    private static final int[] argTypes = { 1 };

    public BETAINV() {
        minArgs = 3;
        maxArgs = 5;
        functionIndex = 272;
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
            double v = eval.toDouble(args[0]);
            double alpha = eval.toDouble(args[1]);
            double beta = eval.toDouble(args[2]);
            // the interval A..B, 0..1 when left out
            double a = args.length > 3 ? eval.toDouble(args[3]) : 0;
            double b = args.length > 4 ? eval.toDouble(args[4]) : 1;
            // p must lie in (0, 1], and the interval only needs A < B; since inverseBeta stays
            // within 0..1, the result always lies within A..B.
            if (alpha <= 0 || beta <= 0 || a >= b || v <= 0 || v > 1) {
                throw new FunctionException((byte) 5);
            }
            // For example alpha and beta 1 make I_x(1, 1) = x, so p 0.5 gives 0.5, which on 0..4
            // becomes 2.
            return new Double(a + (b - a) * inverseBeta(alpha, beta, v));
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    /** The x in 0..1 at which the regularized incomplete beta I_x(a, b) reaches p (bisection). */
    static double inverseBeta(double a, double b, double p) {
        double lo = 0;
        double hi = 1;
        // I_x rises with x, so a midpoint that falls below p moves lo up. The loop stops after 100
        // halvings or once the bracket is narrower than 1e-16, whichever comes first.
        for (int i = 0; i < 100 && hi - lo > 1e-16; i++) {
            double mid = (lo + hi) / 2;
            if (BETADIST.incompleteBeta(a, b, mid) < p) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return (lo + hi) / 2;
    }

    /** The regularized lower incomplete gamma P(a, x). */
    static double incompleteGamma(double a, double x) {
        if (x <= 0) {
            return 0;
        }
        // Below a + 1 the series converges quickly and above it the fraction does. Each gives one
        // tail, and the other tail follows as 1 minus it.
        if (x < a + 1) {
            return series(a, x);
        }
        return 1 - fraction(a, x);
    }

    /** The regularized upper incomplete gamma Q(a, x) = 1 - P(a, x). */
    static double incompleteGammaComplement(double a, double x) {
        // Mirrors incompleteGamma with the same split and end value handling, so P + Q is 1 by
        // construction.
        if (x <= 0) {
            return 1;
        }
        if (x < a + 1) {
            return 1 - series(a, x);
        }
        return fraction(a, x);
    }

    /**
     * The x at which a distribution reaches probability p. Distribution 2 is the gamma's upper tail
     * Q(a, (x - b) * d / c) (CHIINV: shape degrees/2, rate 1/2); distribution 3 the normal's lower
     * tail with mean a and standard deviation b * c * d (CONFIDENCE: the standard normal). Any other
     * distribution gives NaN.
     */
    static double inverse(double a, double b, double c, double d, double p, int distribution)
            throws FunctionException {
        switch (distribution) {
        case 2: {
            double lo = 0;
            // Starts the bracket at max(1, a) and doubles hi until Q(a, hi) <= p, since Q falls as
            // x grows. If hi passes 1e300 no bracket is found and NaN is returned.
            double hi = Math.max(1, a);
            while (incompleteGammaComplement(a, hi) > p) {
                lo = hi;
                hi *= 2;
                if (hi > 1e300) {
                    return Double.NaN;
                }
            }
            // Bisection keeps Q(a, lo) > p >= Q(a, hi), and it stops after 200 halvings or at a
            // relative width of 1e-15.
            for (int i = 0; i < 200 && hi - lo > 1e-15 * hi; i++) {
                double mid = (lo + hi) / 2;
                if (incompleteGammaComplement(a, mid) > p) {
                    lo = mid;
                } else {
                    hi = mid;
                }
            }
            // The root y solves Q(a, y) = p; undoing y = (x - b) * d / c gives x = b + c * y / d.
            return b + c * ((lo + hi) / 2) / d;
        }
        case 3:
            // Scales the standard normal quantile by b * c * d and shifts it by a.
            return a + b * c * d * NORMSINV.inverseStandardNormal(p);
        default:
            return Double.NaN;
        }
    }

    /**
     * The series for P(a, x) is the sum over n of x^n / (a (a + 1) ... (a + n)), times e^-x x^a /
     * Gamma(a). It stops once a term falls below 1e-16 of the sum, or after 1000 terms.
     */
    private static double series(double a, double x) {
        double ap = a;
        double sum = 1 / a;
        double del = sum;
        for (int n = 0; n < 1000; n++) {
            ap++;
            // Each term is the previous one times x / (a + n), starting from 1 / a.
            del *= x / ap;
            sum += del;
            if (Math.abs(del) < Math.abs(sum) * 1e-16) {
                break;
            }
        }
        // The prefactor is formed in logs through GAMMALN.logGamma, so large a or x do not
        // overflow it.
        return sum * Math.exp(-x + a * Math.log(x) - GAMMALN.logGamma(a));
    }

    /** Q(a, x) by its continued fraction (modified Lentz). */
    private static double fraction(double a, double x) {
        double tiny = 1e-300;
        double b = x + 1 - a;
        // c starts at 1/tiny and d at 1/b, the modified Lentz start for this fraction.
        double c = 1 / tiny;
        double d = 1 / b;
        double h = d;
        for (int i = 1; i < 1000; i++) {
            // Each pass uses the numerator -i(i - a) and a denominator that grows by 2. At most
            // 999 passes run, and the loop stops once a factor lies within 1e-16 of 1.
            double an = -i * (i - a);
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
            if (Math.abs(del - 1) < 1e-16) {
                break;
            }
        }
        // The fraction is multiplied by the same e^-x x^a / Gamma(a) prefactor that the series
        // uses.
        return Math.exp(-x + a * Math.log(x) - GAMMALN.logGamma(a)) * h;
    }

    @Override
    public final int getCategory() {
        return 1;
    }
}
