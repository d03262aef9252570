/*
 * Collects the two samples, then truncates tails and type to int and checks them. It computes a t
 * statistic and its degrees of freedom for the chosen type and converts the pair to a probability
 * through BETADIST's regularized incomplete beta. The beta form accepts non-whole degrees, which
 * the unequal-variance type produces. A NaN probability is turned into an error value instead of a
 * number.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.basic.statistical.VAR;

/**
 * The probability of Student's t-test that two samples come from populations with the same mean:
 * type 1 paired, 2 two samples of equal variance, 3 two samples of unequal variance; one or two
 * tails (both cut to whole numbers).
 */
public class TTEST extends AbstractFunction {

    private static final int[] argTypes = { 2, 2, 1, 1 };

    public TTEST() {
        minArgs = 4;
        maxArgs = 4;
        functionIndex = 316;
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
            ArgCollector first = createCollector(book);
            first.add(sheet, args[0]);
            ArgCollector second = new ArgCollector(book);
            second.add(sheet, args[1]);
            double[] xs = first.toDoubleArray();
            double[] ys = second.toDoubleArray();
            ArgEvaluator eval = getArgEvaluator(book);
            eval.setPosition(sheet, row, col);
            // The (int) casts truncate toward zero, so 2.7 tails acts as 2 and 0.5 becomes 0 and
            // fails the range check.
            int tails = (int) eval.toDouble(args[2]);
            int type = (int) eval.toDouble(args[3]);
            if (tails < 1 || tails > 2 || type < 1 || type > 3) {
                throw new FunctionException((byte) 5);
            }
            int n1 = xs.length;
            int n2 = ys.length;
            double t;
            double degrees;
            if (type == 1) {
                // A paired test matches values by position, so the two collected lists must be the
                // same length, else #N/A.
                if (n1 != n2) {
                    throw new FunctionException((byte) 6);
                }
                double[] d = new double[n1];
                for (int i = 0; i < n1; i++) {
                    d[i] = xs[i] - ys[i];
                }
                // The paired t is the mean difference over the standard error of the differences,
                // with n - 1 degrees.
                t = mean(d) / Math.sqrt(VAR.variance(d) / n1);
                degrees = n1 - 1;
            } else {
                // v1 and v2 are each sample's variance of the mean; type 2 ignores them and uses
                // the pooled value.
                double v1 = VAR.variance(xs) / n1;
                double v2 = VAR.variance(ys) / n2;
                if (type == 2) {
                    degrees = n1 + n2 - 2;
                    // The pooled variance divides both samples' squaredDeviations sums by n1 + n2
                    // - 2.
                    double pooled = (VAR.squaredDeviations(xs) + VAR.squaredDeviations(ys)) / degrees;
                    t = (mean(xs) - mean(ys)) / Math.sqrt(pooled * (1.0 / n1 + 1.0 / n2));
                } else {
                    // Welch-Satterthwaite degrees, which need not be whole. Example: v1 = v2 = 1
                    // with n1 = n2 = 5 gives 4 / (1/4 + 1/4) = 8, the same as n1 + n2 - 2.
                    degrees = (v1 + v2) * (v1 + v2) / (v1 * v1 / (n1 - 1) + v2 * v2 / (n2 - 1));
                    t = (mean(xs) - mean(ys)) / Math.sqrt(v1 + v2);
                }
            }
            // TDIST's probability, for degrees that need not be whole
            double p = BETADIST.compute(degrees / 2, 0.5, degrees / (degrees + t * t));
            if (Double.isNaN(p)) {
                throw new FunctionException((byte) 1);
            }
            // One tail is half of the two-tailed value.
            return new Double(tails == 1 ? p / 2 : p);
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    /**
     * Plain arithmetic mean; the callers pass the collected arrays or the paired differences.
     */
    private static double mean(double[] values) {
        double s = 0;
        for (double v : values) {
            s += v;
        }
        return s / values.length;
    }

    @Override
    public final int getCategory() {
        return 1;
    }
}
