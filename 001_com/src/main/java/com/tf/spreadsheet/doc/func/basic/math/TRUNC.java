package com.tf.spreadsheet.doc.func.basic.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Cutting a number to a number of digits as TRUNC does it (for PERCENTRANK).
 */
public final class TRUNC {
    private TRUNC() {
    }

    /** The number with the digits after the given count dropped (toward zero): 0.5833 to 3 is 0.583. */
    public static double truncate(double number, int digits) {
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            return number;
        }
        return new BigDecimal(Double.toString(number)).setScale(digits, RoundingMode.DOWN).doubleValue();
    }
}
