/*
 * Computes C(n, k) as a running product of ratios instead of factorials, so large n stays within
 * double range.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

/**
 * Counts of combinations for the binomial and hypergeometric functions.
 */
final class Combinatorics {
    private Combinatorics() {
    }

    /** The number of ways to choose k of n (0 when k is outside 0..n). */
    static double combination(double k, double n) {
        if (k < 0 || k > n) {
            return 0;
        }
        // Works with the smaller of k and n - k, so C(5, 3) runs two steps: 4, then 4 * 5 / 2 =
        // 10; the rint removes rounding drift.
        k = Math.min(k, n - k);
        double c = 1;
        for (int i = 1; i <= k; i++) {
            c = c * (n - k + i) / i;
        }
        return Math.rint(c);
    }
}
