/*
 * Unchecked error for a number-format pattern that cannot be read; catching
 * IllegalArgumentException also catches it.
 */
package com.tf.spreadsheet.doc.format;

/**
 * Thrown when a number format's pattern cannot be read.
 */
public class FormatException extends IllegalArgumentException {

   public FormatException(String message) {
      super(message);
   }
}
