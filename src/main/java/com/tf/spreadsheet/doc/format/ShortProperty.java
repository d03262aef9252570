/*
 * Pairs a differential format property id with one final short value.
 */
package com.tf.spreadsheet.doc.format;

/** A differential format property holding a short. */
public class ShortProperty extends FormatProperty {

   public final short value;

   public ShortProperty(byte id, short value) {
      super(id);
      this.value = value;
   }
}
