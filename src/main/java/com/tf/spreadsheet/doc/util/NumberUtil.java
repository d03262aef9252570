/*
 * Holds a static rounding helper; it cannot be instantiated.
 */
package com.tf.spreadsheet.doc.util;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Number helpers of the functions.
 */
public final class NumberUtil {
   private NumberUtil() {
   }

   /** The number rounded to the 15 significant digits that a cell keeps. */
   public static double round(double d) {
      // new BigDecimal(double) throws on NaN and infinities, so they return early, together with
      // zero.
      if (d == 0 || Double.isNaN(d) || Double.isInfinite(d)) {
         return d;
      }
      // BigDecimal(d) holds the exact binary value, and MathContext(15) rounds it half-up to 15
      // significant digits: 0.30000000000000004 becomes 0.3.
      return new BigDecimal(d).round(new MathContext(15)).doubleValue();
   }
}
