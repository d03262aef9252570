/*
 * Carries one cell's data bar geometry and colours as plain mutable fields, filled in for a single
 * draw.
 */
package com.tf.cvcalc.doc;

/** Where a data bar goes in its cell, worked out for one draw. */
public final class BarDraw {
   public boolean hasAxis;
   public IconSetRef.BarColor axisColor;
   public int axisX;
   public int length;
   public int start;
   public int end;
   public IconSetRef.BarColor fillColor;
   public IconSetRef.BarColor borderColor;
   public boolean border;
   public boolean gradient;
}
