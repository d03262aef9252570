/*
 * Holds one gradient fill: the linear flag with its angle, the four path-rectangle edges, and an
 * ordered, mutable list of stops that addStop appends to.
 */
package com.tf.spreadsheet.doc.format;

import java.util.ArrayList;
import java.util.List;

/**
 * A gradient fill of a cell: linear at an angle (degree), or a path gradient from the rectangle
 * given by left/right/top/bottom (fractions of the cell) outwards; its colour stops.
 */
public class GradientFill {

   public boolean linear = true;
   public double degree;
   public double left;
   public double right;
   public double top;
   public double bottom;
   public final List<GradientStop> stops = new ArrayList<GradientStop>();

   /**
    * Leaves a linear fill at 0 degrees, with all four edges at 0 and no stops.
    */
   public GradientFill() {
   }

   /** A linear gradient at degree, or a path gradient from the rectangle left/right/top/bottom. */
   public GradientFill(boolean linear, double degree, double left, double right, double top, double bottom) {
      this.linear = linear;
      this.degree = degree;
      this.left = left;
      this.right = right;
      this.top = top;
      this.bottom = bottom;
   }

   /**
    * Appends in call order, without sorting by position or checking for duplicates.
    */
   public void addStop(GradientStop stop) {
      stops.add(stop);
   }
}
