/*
 * Takes x then y and calls Math.atan2(y, x), so ATAN2(1, 1) is pi/4 and ATAN2(-1, 0) is pi.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The angle in radians of the point (x, y) from the x-axis, between -pi and pi; #DIV/0! for (0, 0).
 */
public class ATAN2 extends NumberFunction {

    public ATAN2() {
        super(2, 2);
    }

    @Override
    protected final double compute(double[] x) throws FunctionException {
        // The origin has no angle, so it is rejected here before Math.atan2 runs; Math.atan2
        // itself would return 0.
        if (x[0] == 0 && x[1] == 0) {
            throw new FunctionException((byte) 1);
        }
        return Math.atan2(x[1], x[0]);
    }
}
