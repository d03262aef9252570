/*
 * Rounds down by taking the floor of the snapped quotient and multiplying it back. Its steps
 * helper, which snaps a quotient to a nearby whole number, is shared with CEILING.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Rounds the number down to a multiple of the significance: a positive number toward zero, a
 * negative one away from zero with a positive significance and toward zero with a negative one.
 * #NUM! for a positive number with a negative significance, #DIV/0! for a significance of 0.
 */
public class FLOOR extends NumberFunction {

    public FLOOR() {
        super(2, 2);
    }

    @Override
    protected final double compute(double[] x) throws FunctionException {
        // Checked before the sign test, so FLOOR(-3, 0) and FLOOR(3, 0) both fail while FLOOR(0,
        // 0) is 0.
        if (x[1] == 0) {
            if (x[0] == 0) {
                return 0;
            }
            throw new FunctionException((byte) 1);
        }
        if (x[0] > 0 && x[1] < 0) {
            throw new FunctionException((byte) 5);
        }
        // For example 7 with 2 gives quotient 3.5, floor 3, result 6, and -2.5 with 1 gives floor
        // -3, result -3.
        return Math.floor(steps(x[0], x[1])) * x[1];
    }

    /**
     * number / step, taken as the whole number it is within rounding (0.3 / 0.1 is 3, not
     * 2.9999999999999996).
     */
    static double steps(double number, double step) {
        double q = number / step;
        double whole = Math.rint(q);
        // The tolerance becomes relative once |q| exceeds 1. So 2.9999999999999996, off by about
        // 4e-16, snaps to 3, while 2.5 stays 2.5.
        return Math.abs(q - whole) < 1e-12 * Math.max(1, Math.abs(q)) ? whole : q;
    }
}
