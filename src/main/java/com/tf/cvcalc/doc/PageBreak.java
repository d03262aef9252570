/*
 * Holds one manual page break's index and extent as mutable ints.
 */
package com.tf.cvcalc.doc;

/**
 * A manual page break before the row or column index, running from start to end across the
 * other direction.
 */
public final class PageBreak implements Cloneable {
   public int index;
   public int start;
   public int end;

   public PageBreak(int index, int start, int end) {
      this.index = index;
      this.start = start;
      this.end = end;
   }

   @Override
   public Object clone() {
      // Cloning builds a new break from the three fields.
      return new PageBreak(index, start, end);
   }
}
