/*
 * Returns Math.log of one number. 0 gives minus infinity and a negative number gives NaN;
 * NumberFunction turns both into #NUM!.
 */
package com.tf.spreadsheet.doc.func.standard.math;

/**
 * The natural logarithm; #NUM! for 0 or a negative number.
 */
public class LN extends NumberFunction {

    public LN() {
        super(1, 1);
    }

    @Override
    protected final double compute(double[] x) {
        return Math.log(x[0]);
    }
}
