/*
 * Computes the remainder from the floor of the quotient, so the result takes the divisor's sign.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The remainder of number / divisor, with the divisor's sign: number - divisor * INT(number /
 * divisor); #DIV/0! for a divisor of 0.
 */
public class MOD extends NumberFunction {

    public MOD() {
        super(2, 2);
    }

    @Override
    protected final double compute(double[] x) throws FunctionException {
        if (x[1] == 0) {
            throw new FunctionException((byte) 1);
        }
        // For example 7 and -2: floor(-3.5) is -4, so 7 - 8 = -1. For -7 and 2: floor(-3.5) is -4,
        // so -7 + 8 = 1.
        return x[0] - x[1] * Math.floor(x[0] / x[1]);
    }
}
