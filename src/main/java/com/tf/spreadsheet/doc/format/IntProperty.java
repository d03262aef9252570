/*
 * Pairs a differential format property id with one final int value.
 */
package com.tf.spreadsheet.doc.format;

/** A differential format property holding a int. */
public class IntProperty extends FormatProperty {

   public final int value;

   public IntProperty(byte id, int value) {
      super(id);
      this.value = value;
   }
}
