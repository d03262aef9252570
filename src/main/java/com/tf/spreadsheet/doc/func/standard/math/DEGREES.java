/*
 * Converts one number with Math.toDegrees, so pi gives 180 and -pi/2 gives -90.
 */
package com.tf.spreadsheet.doc.func.standard.math;

/**
 * Converts radians to degrees.
 *
 * @see RADIANS
 */
public class DEGREES extends NumberFunction {

    public DEGREES() {
        super(1, 1);
    }

    @Override
    protected final double compute(double[] x) {
        return Math.toDegrees(x[0]);
    }
}
