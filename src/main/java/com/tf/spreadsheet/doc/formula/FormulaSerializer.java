/*
 * Holds a single static helper and can't be instantiated.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.format.parser.ByteReadWriter;

/**
 * Turns written formula data into byte arrays.
 */
final class FormulaSerializer {
   private FormulaSerializer() {
   }

   /** The bytes written to the writer. */
   static byte[] toByteArray(ByteReadWriter writer) {
      return writer.toByteArray();
   }
}
