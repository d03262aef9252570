/*
 * Implements TRUNC as a NumberFunction of one or two values, with compute defaulting the digit
 * count to 0. The public truncate helper does the work through BigDecimal, rounding toward zero.
 */
package com.tf.spreadsheet.doc.func.basic.math;

import com.tf.spreadsheet.doc.func.standard.math.NumberFunction;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Cuts a number toward zero to a number of digits (0 when left out); its cutting is also the
 * helper of PERCENTRANK.
 */
public final class TRUNC extends NumberFunction {
    public TRUNC() {
        super(1, 2);
    }

    @Override
    protected double compute(double[] x) {
        // A second value such as 2.9 is cast to 2.
        return truncate(x[0], x.length > 1 ? (int) x[1] : 0);
    }

    /** The number with the digits after the given count dropped (toward zero): 0.5833 to 3 is 0.583. */
    public static double truncate(double number, int digits) {
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            // NaN and infinities are returned unchanged, not turned into an error.
            return number;
        }
        // DOWN moves toward zero, so -1.79 cut to 1 digit gives -1.7.
        return new BigDecimal(Double.toString(number)).setScale(digits, RoundingMode.DOWN).doubleValue();
    }
}
