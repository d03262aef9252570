/*
 * Returns Math.cos of one number, but rejects magnitudes of 134217728 (2^27) or more before
 * computing.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The cosine of an angle in radians; #NUM! from 2^27 on (either sign).
 */
public class COS extends NumberFunction {

    public COS() {
        super(1, 1);
    }

    @Override
    protected final double compute(double[] x) throws FunctionException {
        if (Math.abs(x[0]) >= 134217728) {
            throw new FunctionException((byte) 5);
        }
        return Math.cos(x[0]);
    }
}
