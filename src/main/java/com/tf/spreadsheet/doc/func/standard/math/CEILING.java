/*
 * Rounds up by taking the ceiling of the snapped quotient number / significance and multiplying it
 * back, after two early exits.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Rounds the number up to a multiple of the significance: a positive number away from zero, a
 * negative one toward zero with a positive significance and away from zero with a negative one.
 * #NUM! for a positive number with a negative significance; 0 for a significance of 0.
 */
public class CEILING extends NumberFunction {

    public CEILING() {
        super(2, 2);
    }

    @Override
    protected final double compute(double[] x) throws FunctionException {
        // A zero significance returns 0 before the sign check, so CEILING(5, 0) is 0 and not an
        // error.
        if (x[1] == 0) {
            return 0;
        }
        if (x[0] > 0 && x[1] < 0) {
            throw new FunctionException((byte) 5);
        }
        // For example -2.5 with 1 gives quotient -2.5, ceil -2, result -2, while -2.5 with -1
        // gives 2.5, ceil 3, result -3. FLOOR.steps keeps a quotient such as 3.0000000000000004
        // from rising to 4.
        return Math.ceil(FLOOR.steps(x[0], x[1])) * x[1];
    }
}
