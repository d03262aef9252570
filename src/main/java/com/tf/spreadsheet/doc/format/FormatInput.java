/*
 * Wraps the text that FormatParser.parseValue reads directly through the package-visible field.
 */
package com.tf.spreadsheet.doc.format;

/**
 * Text that a number format reads a value from.
 */
public class FormatInput {

   final String text;

   public FormatInput(String text) {
      this.text = text;
   }
}
