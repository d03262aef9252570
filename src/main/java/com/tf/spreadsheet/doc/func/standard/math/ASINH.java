/*
 * Works on the magnitude and restores the sign with copySign, and hypot avoids squaring a large
 * input; for example -1 gives about -0.8814.
 */
package com.tf.spreadsheet.doc.func.standard.math;

/**
 * The inverse hyperbolic sine: ln(x + sqrt(x^2 + 1)), odd in x.
 */
public class ASINH extends NumberFunction {

    public ASINH() {
        super(1, 1);
    }

    @Override
    protected final double compute(double[] x) {
        double a = Math.abs(x[0]);
        return Math.copySign(Math.log(a + Math.hypot(a, 1)), x[0]);
    }
}
