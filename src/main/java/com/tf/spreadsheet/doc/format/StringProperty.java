/*
 * Pairs a differential format property id with one final String value; the constructor accepts
 * null.
 */
package com.tf.spreadsheet.doc.format;

/** A differential format property holding a String. */
public class StringProperty extends FormatProperty {

   public final String value;

   public StringProperty(byte id, String value) {
      super(id);
      this.value = value;
   }
}
