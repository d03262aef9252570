/*
 * Measures a data bar rule's value scale once from the rule's areas, for use while its cells are
 * drawn.
 */
package com.tf.cvcalc.doc;

/** A data bar's value range in its sheet, worked out once a paint. */
public final class BarCache {
   public final Sheet sheet;
   public final IconSetRef.BarRule rule;
   public final double min;
   public final double max;
   public final double range;

   public BarCache(Sheet sheet, IconSetRef ref) {
      this.sheet = sheet;
      this.rule = ref.rule;
      RangeStats stats = new RangeStats(sheet, ref.areas);
      // The low end is clamped to at most zero, so values 20 to 80 give min 0, max 80 and range
      // 80.
      this.min = Math.min(stats.min, 0);
      this.max = stats.max;
      // A flat range becomes 1, so dividing by it cannot fail.
      this.range = max - min == 0 ? 1 : max - min;
   }
}
