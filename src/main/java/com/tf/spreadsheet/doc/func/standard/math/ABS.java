/*
 * Returns the absolute value of its one number through NumberFunction's evaluation; -3.5 gives
 * 3.5.
 */
package com.tf.spreadsheet.doc.func.standard.math;

/**
 * The absolute value.
 */
public class ABS extends NumberFunction {

    public ABS() {
        super(1, 1);
    }

    @Override
    protected final double compute(double[] x) {
        return Math.abs(x[0]);
    }
}
