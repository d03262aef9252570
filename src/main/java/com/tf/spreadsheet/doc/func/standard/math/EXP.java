/*
 * Returns Math.exp of one number. An overflow to infinity becomes #NUM! through NumberFunction,
 * and a large negative number gives 0.
 */
package com.tf.spreadsheet.doc.func.standard.math;

/**
 * e raised to the number; #NUM! when that is too large for a number (from about 709.8 on).
 */
public class EXP extends NumberFunction {

    public EXP() {
        super(1, 1);
    }

    @Override
    protected final double compute(double[] x) {
        return Math.exp(x[0]);
    }
}
