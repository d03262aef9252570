/*
 * Immutable holder that pairs a border's colour with its line style, under the property id passed
 * to the base class.
 */
package com.tf.spreadsheet.doc.format;

import com.tf.spreadsheet.doc.util.ColorValue;

/** A differential format property holding one border: its colour and line style. */
public class BorderProperty extends FormatProperty {

   public final ColorValue color;

   public final byte style;

   public BorderProperty(byte id, ColorValue color, byte style) {
      super(id);
      this.color = color;
      this.style = style;
   }
}
