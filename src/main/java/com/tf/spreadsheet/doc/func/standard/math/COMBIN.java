/*
 * Counts combinations with a loop that multiplies and divides in turn, after whole-number and
 * range checks.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The number of combinations of k items out of n (both cut to whole numbers); #NUM! when k is
 * negative or greater than n.
 */
public class COMBIN extends NumberFunction {

    public COMBIN() {
        super(2, 2);
    }

    @Override
    protected final double compute(double[] x) throws FunctionException {
        double n = Math.floor(x[0]);
        double k = Math.floor(x[1]);
        if (n < 0 || k < 0 || k > n) {
            throw new FunctionException((byte) 5);
        }
        // Uses the smaller of k and n - k, since C(n, k) = C(n, n - k), so fewer steps run.
        k = Math.min(k, n - k);
        double c = 1;
        for (int i = 1; i <= k && !Double.isInfinite(c); i++) {
            // After step i, c is C(n - k + i, i), a whole number. For example n 5.9 and k 2.7
            // become 5 and 2, giving 4 then 10. The loop stops once c is infinite, which
            // NumberFunction reports as #NUM!, and rint drops rounding drift.
            c = c * (n - k + i) / i;
        }
        return Math.rint(c);
    }
}
