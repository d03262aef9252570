/*
 * Evaluates the logarithm form on one number. At 1 the quotient is infinite and at -1 the log is
 * minus infinity; both become #NUM! in NumberFunction.
 */
package com.tf.spreadsheet.doc.func.standard.math;

/**
 * The inverse hyperbolic tangent: ln((1 + x) / (1 - x)) / 2; #NUM! unless -1 < x < 1.
 */
public class ATANH extends NumberFunction {

    public ATANH() {
        super(1, 1);
    }

    @Override
    protected final double compute(double[] x) {
        return Math.log((1 + x[0]) / (1 - x[0])) / 2;
    }
}
