/*
 * Turns an icon set's percent thresholds into values of its areas' range, once per paint.
 */
package com.tf.cvcalc.doc;

/** An icon set's thresholds as values of its sheet, worked out once a paint. */
public final class IconSetCache {
   public final IconSet rule;
   public final double[] thresholds;
   public final boolean[] inclusive;

   public IconSetCache(Sheet sheet, IconSet set) {
      this.rule = set;
      RangeStats stats = new RangeStats(sheet, set.areas);
      thresholds = new double[set.percents.length];
      for (int i = 0; i < thresholds.length; i++) {
         // For example, min 0 and max 200 with 33 percent give a threshold of 66.
         thresholds[i] = stats.min + (stats.max - stats.min) * set.percents[i] / 100.0;
      }
      // Shares the set's array rather than copying it.
      inclusive = set.inclusive;
   }
}
