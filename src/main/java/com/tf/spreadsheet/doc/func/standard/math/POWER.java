/*
 * Raises the number to the power with Math.pow, after rejecting a zero base with a power that is
 * not positive.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The number raised to the power, as the ^ operator: #NUM! for 0^0 and for a root of a negative
 * number, #DIV/0! for 0 raised to a negative power.
 */
public class POWER extends NumberFunction {

    public POWER() {
        super(2, 2);
    }

    @Override
    protected final double compute(double[] x) throws FunctionException {
        if (x[0] == 0 && x[1] <= 0) {
            // A zero power picks one code and a negative power the other, as the class comment
            // lists. A negative base with a fractional power reaches Math.pow, and its NaN, for
            // example from (-8)^(1/3), becomes #NUM!.
            throw new FunctionException((byte) (x[1] == 0 ? 5 : 1));
        }
        return Math.pow(x[0], x[1]);
    }
}
