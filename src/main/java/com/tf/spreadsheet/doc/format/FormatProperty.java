/*
 * Base of the differential format properties: a final byte id, with each subclass adding its own
 * typed value.
 */
package com.tf.spreadsheet.doc.format;

/**
 * One property of a differential cell format (a DXF): what its id names, and its value in the
 * subclass.
 */
public abstract class FormatProperty {

   public final byte id;

   protected FormatProperty(byte id) {
      this.id = id;
   }
}
