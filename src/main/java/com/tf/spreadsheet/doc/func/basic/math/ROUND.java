/*
 * Implements ROUND as a NumberFunction of exactly two values; compute passes both to roundTo.
 * roundTo is public and static so that other functions can share the same rounding, which is done
 * with BigDecimal instead of binary arithmetic.
 */
package com.tf.spreadsheet.doc.func.basic.math;

import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.standard.math.NumberFunction;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds a number to a number of digits (cut to a whole number); its rounding is also the helper
 * of DOLLAR and CURRENCY.
 */
public final class ROUND extends NumberFunction {
    public ROUND() {
        super(2, 2);
    }

    @Override
    protected double compute(double[] x) throws FunctionException {
        // The cast cuts the digit count toward zero, so 1.9 digits means 1 and -1.5 means -1.
        return roundTo(x[0], (int) x[1]);
    }

    /**
     * The number rounded half away from zero to the given digits after the point (before it when
     * negative): 2.15 to 1 digit is 2.2, 21.5 to -1 digit is 20. #NUM! for a number that isn't
     * finite.
     */
    public static double roundTo(double number, int digits) throws FunctionException {
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            throw new FunctionException((byte) 5);
        }
        // Building the BigDecimal from Double.toString rounds the shortest decimal form of the
        // number. So 2.15 is rounded as 2.15 and not as its slightly smaller binary value. A
        // negative scale rounds to the left of the point.
        return new BigDecimal(Double.toString(number)).setScale(digits, RoundingMode.HALF_UP).doubleValue();
    }
}
