/*
 * Returns Math.log10 of one number. 0 gives minus infinity and a negative number gives NaN;
 * NumberFunction turns both into #NUM!, and 1000 gives 3.
 */
package com.tf.spreadsheet.doc.func.standard.math;

/**
 * The base-10 logarithm; #NUM! for 0 or a negative number.
 *
 * @see LOG
 */
public class LOG10 extends NumberFunction {

    public LOG10() {
        super(1, 1);
    }

    @Override
    protected final double compute(double[] x) {
        return Math.log10(x[0]);
    }
}
