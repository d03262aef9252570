/*
 * Holds a static point-to-twip conversion; it cannot be instantiated.
 */
package com.tf.spreadsheet.doc.util;

/** Unit conversions of the sheet's sizes. */
public final class UnitUtils {

   private UnitUtils() {
   }

   /** Points to twips (1/20 point). */
   public static double toTwips(double points) {
      // 12 points give 240 twips.
      return points * 20.0;
   }
}
