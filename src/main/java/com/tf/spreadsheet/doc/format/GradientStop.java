/*
 * Plain mutable value for one gradient stop; the constructor checks neither the position range nor
 * a null colour.
 */
package com.tf.spreadsheet.doc.format;

import com.tf.spreadsheet.doc.util.ColorValue;

/** A stop of a gradient fill: its position (0 to 1) and colour. */
public class GradientStop {

   public double position;
   public ColorValue color;

   public GradientStop(double position, ColorValue color) {
      this.position = position;
      this.color = color;
   }
}
