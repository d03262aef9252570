/*
 * Holds a static helper for doubles; it cannot be instantiated.
 */
package com.tf.spreadsheet.doc.util;

/**
 * Helpers on doubles read from formulas and files.
 */
public final class DoubleUtil {
   private DoubleUtil() {
   }

   /** Turns negative zero into zero, so that it shows and compares as 0. */
   public static double normalize(double d) {
      // -0.0 == 0 is true, so negative zero comes back as +0.0; NaN and every other value come
      // back unchanged.
      return d == 0 ? 0.0 : d;
   }
}
