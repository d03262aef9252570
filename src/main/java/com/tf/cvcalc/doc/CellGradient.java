/*
 * Resolves a colour scale into the lowest, middle and highest values of its areas, together with
 * the three colours, all fixed at construction.
 */
package com.tf.cvcalc.doc;

/** A colour scale's values and colours in its sheet, worked out once a paint. */
public final class CellGradient {
   public final double min;
   public final double max;
   public final double mid;
   public final boolean hasMidpoint;
   public final int minColor;
   public final int midColor;
   public final int maxColor;

   public CellGradient(Sheet sheet, ColorScale scale) {
      RangeStats stats = new RangeStats(sheet, scale.areas);
      min = stats.min;
      max = stats.max;
      // The midpoint is the plain average, so min 10 and max 50 give 30.
      mid = (min + max) / 2;
      hasMidpoint = scale.hasMidpoint;
      minColor = scale.minColor;
      midColor = scale.midColor;
      maxColor = scale.maxColor;
   }
}
