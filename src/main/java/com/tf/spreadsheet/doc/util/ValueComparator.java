/*
 * A Comparator for mixed cell values. Values are ranked first by kind, and only values of the same
 * kind are compared by content. Text uses a Collator for the given locale, and case is ignored by
 * lower-casing before collation unless the public caseSensitive flag is set. getInstance returns a
 * new comparator each time, so setting that flag affects only that one comparator.
 */
package com.tf.spreadsheet.doc.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders cell values as the lookup functions do: numbers before text before booleans; numbers
 * by value, text by the locale's collation (case ignored unless caseSensitive), FALSE before
 * TRUE. Answers -1, 0 or 1.
 */
public final class ValueComparator implements Comparator<Object> {
   private final Collator collator;
   /**
    * Set by the caller after getInstance; it defaults to false, which ignores case.
    */
   public boolean caseSensitive;

   private ValueComparator(Locale locale) {
      collator = Collator.getInstance(locale);
   }

   public static ValueComparator getInstance(Locale locale) {
      return new ValueComparator(locale);
   }

   private static int rank(Object o) {
      // Anything that is not a number, text or boolean, such as null or an error, gets rank 3, so
      // it sorts last and all such values are equal to each other.
      return o instanceof Number ? 0 : o instanceof String ? 1 : o instanceof Boolean ? 2 : 3;
   }

   @Override
   public int compare(Object a, Object b) {
      int ra = rank(a);
      int rb = rank(b);
      int c;
      if (ra != rb) {
         // Different kinds compare by rank alone: 5 against "a" gives 0 - 1, which becomes -1.
         c = ra - rb;
      } else if (a instanceof Number) {
         c = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
      } else if (a instanceof String) {
         String x = (String) a;
         String y = (String) b;
         if (!caseSensitive) {
            // Both strings are lower-cased first so that the collator, which by default tells case
            // apart, sees no difference in case.
            x = x.toLowerCase(collator == null ? Locale.ROOT : Locale.getDefault());
            y = y.toLowerCase(collator == null ? Locale.ROOT : Locale.getDefault());
         }
         c = collator.compare(x, y);
      } else if (a instanceof Boolean) {
         c = Boolean.compare((Boolean) a, (Boolean) b);
      } else {
         c = 0;
      }
      // signum narrows every answer to -1, 0 or 1.
      return Integer.signum(c);
   }
}
