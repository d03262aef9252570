/*
 * Passes one number to Math.acos; outside -1..1 that gives NaN, which NumberFunction turns into
 * #NUM!.
 */
package com.tf.spreadsheet.doc.func.standard.math;

/**
 * The arccosine in radians; #NUM! outside -1..1.
 */
public class ACOS extends NumberFunction {

    public ACOS() {
        super(1, 1);
    }

    @Override
    protected final double compute(double[] x) {
        return Math.acos(x[0]);
    }
}
