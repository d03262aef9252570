/*
 * Pairs a format property id with a GradientFill held by reference, so later changes to the fill
 * show through.
 */
package com.tf.spreadsheet.doc.format;

/** A differential format property holding a gradient fill. */
public class GradientFillProperty extends FormatProperty {

   public final GradientFill fill;

   public GradientFillProperty(byte id, GradientFill fill) {
      super(id);
      this.fill = fill;
   }
}
