/*
 * Describes one run of columns first..last, both included, that share a width, a format index, a
 * hidden flag and option bits. The fields are public and also have accessors. clone gives an
 * independent copy because every field is a primitive value.
 */
package com.tf.spreadsheet.doc;

/**
 * A run of columns sharing a width, a cell format and a hidden state (a COLINFO record).
 */
public class ColumnRange implements Cloneable {
   public int first;
   public int last;
   /** width in 1/256 of the default font's zero-digit width */
   public short width;
   public short formatIndex;
   public boolean hidden;
   /** the width was not set by the file and follows the sheet's default */
   public boolean useDefaultWidth;
   /** outline level and collapsed bits */
   public int options;

   public ColumnRange(int first, int last, short width, short formatIndex) {
      this.first = first;
      this.last = last;
      this.width = width;
      this.formatIndex = formatIndex;
   }

   @Override
   public Object clone() {
      try {
         // The class implements Cloneable, so Object.clone cannot throw here; the catch only
         // satisfies the checked exception.
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw new InternalError(e);
      }
   }

   public final void setFirst(int first) {
      this.first = first;
   }

   public final void setLast(int last) {
      this.last = last;
   }

   public final int getFirst() {
      return first;
   }

   public final int getLast() {
      return last;
   }

   public final short getWidth() {
      return width;
   }

   public final void setWidth(short width) {
      this.width = width;
      // A width that is set explicitly no longer follows the sheet default.
      this.useDefaultWidth = false;
   }

   public final short getFormatIndex() {
      return formatIndex;
   }

   public final boolean isHidden() {
      return hidden;
   }

   public final int getOptions() {
      return options;
   }

   public final boolean intersects(int first, int last) {
      // Both ends are inclusive: a range of columns 3..5 meets 5..9 but not 6..9.
      return first <= this.last && last >= this.first;
   }
}
