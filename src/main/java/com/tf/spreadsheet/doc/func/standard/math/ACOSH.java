/*
 * Evaluates the logarithm form on one number. Below 1 the square root is NaN, which NumberFunction
 * reports as #NUM!, and 1 gives 0.
 */
package com.tf.spreadsheet.doc.func.standard.math;

/**
 * The inverse hyperbolic cosine: ln(x + sqrt(x^2 - 1)); #NUM! below 1.
 */
public class ACOSH extends NumberFunction {

    public ACOSH() {
        super(1, 1);
    }

    @Override
    protected final double compute(double[] x) {
        return Math.log(x[0] + Math.sqrt(x[0] * x[0] - 1));
    }
}
