/*
 * Holds an array constant's grid of values and encodes it in two parts. The constructor builds the
 * value bytes in data at once, and write emits only the token's fixed part with the grid's size.
 * data holds the part that goes after the token stream, in the grid's row-by-row order.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.format.parser.ByteReadWriter;

/**
 * An array constant such as {1,2;3,4} (ptg 0x20 with its size; the values follow the tokens as
 * extra data: a type byte each, then the number, text, boolean or error code).
 */
public class ArrayToken extends TokenVisitor {
   public final Object[][] values;
   /** the values as written after the tokens */
   public byte[] data;

   public ArrayToken(Object[][] values) {
      super((byte) 0x60);
      this.values = values;
      ByteReadWriter w = new ByteReadWriter();
      for (Object[] row : values) {
         for (Object v : row) {
            // Each value gets a type byte first. Anything that is not a Double, String, Boolean or
            // ErrorValue, null included, gets type 0 and no payload.
            if (v instanceof Double) {
               w.writeByte((byte) 0x01);
               w.writeDouble(((Double) v).doubleValue());
            } else if (v instanceof String) {
               // Text is written as UTF-8 bytes after a two-byte byte count, so a character
               // outside ASCII counts as two or more bytes.
               byte[] b = ((String) v).getBytes(java.nio.charset.StandardCharsets.UTF_8);
               w.writeByte((byte) 0x02);
               w.writeShort((short) b.length);
               w.writeBytes(b);
            } else if (v instanceof Boolean) {
               w.writeByte((byte) 0x04);
               w.writeByte((byte) (((Boolean) v).booleanValue() ? 1 : 0));
            } else if (v instanceof ErrorValue) {
               w.writeByte((byte) 0x10);
               w.writeByte(((ErrorValue) v).getLocalCode());
            } else {
               w.writeByte((byte) 0x00);
            }
         }
      }
      this.data = w.toByteArray();
   }

   @Override
   public void dispatch(FormulaVisitor visitor) {
      visitor.visit(this);
   }

   @Override
   public void write(CVByteReadWriter writer) {
      writer.writeByte(ptg);
      // Sizes are stored minus one and taken from the first row, which the lexer keeps equal in
      // length to every other row. For {1,2;3,4} this writes 1 and 1, so at most 256 columns fit
      // the byte.
      writer.writeByte((byte) (values[0].length - 1));
      writer.writeShort((short) (values.length - 1));
      // Four zero bytes complete the token's fixed size.
      writer.writeInt(0);
   }
}
