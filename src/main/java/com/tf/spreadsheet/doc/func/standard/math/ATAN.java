/*
 * Passes one number to Math.atan, whose result for any finite input lies within -pi/2..pi/2.
 */
package com.tf.spreadsheet.doc.func.standard.math;

/**
 * The arctangent in radians, between -pi/2 and pi/2.
 */
public class ATAN extends NumberFunction {

    public ATAN() {
        super(1, 1);
    }

    @Override
    protected final double compute(double[] x) {
        return Math.atan(x[0]);
    }
}
