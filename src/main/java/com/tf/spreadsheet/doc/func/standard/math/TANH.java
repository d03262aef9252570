/*
 * Returns Math.tanh of one number, which always lies within -1..1; 0 gives 0.
 */
package com.tf.spreadsheet.doc.func.standard.math;

/**
 * The hyperbolic tangent.
 */
public class TANH extends NumberFunction {

    public TANH() {
        super(1, 1);
    }

    @Override
    protected final double compute(double[] x) {
        return Math.tanh(x[0]);
    }
}
