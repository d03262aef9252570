/*
 * Holds a static clean-up helper for regression results; it cannot be instantiated.
 */
package com.tf.spreadsheet.doc.util;

/**
 * Number helpers of the regression functions.
 */
public final class MathUtil {
   private MathUtil() {
   }

   /** A result that is zero but for rounding noise (below 1E-15 in size) as 0. */
   public static double fixZero(double d) {
      // 3E-16 and -3E-16 become 0, while 1E-15 itself stays; NaN fails the test and is returned as
      // it is.
      return Math.abs(d) < 1E-15 ? 0 : d;
   }
}
