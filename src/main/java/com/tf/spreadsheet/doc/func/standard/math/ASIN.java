/*
 * Passes one number to Math.asin; outside -1..1 that gives NaN, which NumberFunction turns into
 * #NUM!.
 */
package com.tf.spreadsheet.doc.func.standard.math;

/**
 * The arcsine in radians; #NUM! outside -1..1.
 */
public class ASIN extends NumberFunction {

    public ASIN() {
        super(1, 1);
    }

    @Override
    protected final double compute(double[] x) {
        return Math.asin(x[0]);
    }
}
