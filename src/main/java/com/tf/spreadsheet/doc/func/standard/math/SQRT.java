/*
 * Returns Math.sqrt of one number; a negative number gives NaN, which NumberFunction turns into
 * #NUM!.
 */
package com.tf.spreadsheet.doc.func.standard.math;

/**
 * The positive square root; #NUM! for a negative number.
 */
public class SQRT extends NumberFunction {

    public SQRT() {
        super(1, 1);
    }

    @Override
    protected final double compute(double[] x) {
        return Math.sqrt(x[0]);
    }
}
