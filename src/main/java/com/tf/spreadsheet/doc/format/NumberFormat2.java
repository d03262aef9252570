/*
 * Holds a number format pattern together with its UTF-8 bytes; setFormat keeps the two in step and
 * turns null into "General", which is also the starting value.
 */
package com.tf.spreadsheet.doc.format;

import java.nio.charset.StandardCharsets;

/**
 * A number format of the workbook: its pattern ("0.00", "#,##0", "yyyy-mm-dd", "General" ...)
 * and the same as the bytes the formatter reads.
 */
public class NumberFormat2 {

   public String pattern = "General";

   /**
    * Field initializers run in order, so this one sees pattern already set and a default-built
    * instance holds the bytes of "General".
    */
   public byte[] data = pattern.getBytes(StandardCharsets.UTF_8);

   public NumberFormat2() {
   }

   public NumberFormat2(String pattern) {
      setFormat(pattern);
   }

   public void setFormat(String pattern) {
      this.pattern = pattern == null ? "General" : pattern;
      this.data = this.pattern.getBytes(StandardCharsets.UTF_8);
   }

   @Override
   public String toString() {
      return pattern;
   }
}
