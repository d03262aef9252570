/*
 * Immutable colour value stored under a property id; applyTo uses it only when the colour is a
 * palette index.
 */
package com.tf.spreadsheet.doc.format;

import com.tf.spreadsheet.doc.util.ColorValue;

/** A differential format property holding a colour (font, fill foreground or background). */
public class ColorProperty extends FormatProperty {

   public final ColorValue color;

   public ColorProperty(byte id, ColorValue color) {
      super(id);
      this.color = color;
   }
}
