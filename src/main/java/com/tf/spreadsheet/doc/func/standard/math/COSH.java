/*
 * Returns Math.cosh; an overflow to infinity, for magnitudes beyond about 710.5, becomes #NUM! in
 * NumberFunction.
 */
package com.tf.spreadsheet.doc.func.standard.math;

/**
 * The hyperbolic cosine; #NUM! when it is too large for a number.
 */
public class COSH extends NumberFunction {

    public COSH() {
        super(1, 1);
    }

    @Override
    protected final double compute(double[] x) {
        return Math.cosh(x[0]);
    }
}
