/*
 * Immutable one-byte value stored under a property id, read by DifferentialCellFormat.applyTo.
 */
package com.tf.spreadsheet.doc.format;

/** A differential format property holding a byte. */
public class ByteProperty extends FormatProperty {

   public final byte value;

   public ByteProperty(byte id, byte value) {
      super(id);
      this.value = value;
   }
}
