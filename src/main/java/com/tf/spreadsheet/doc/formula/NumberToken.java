/*
 * Holds a double literal and writes 9 bytes: the id 0x1F, then the value, matching the 8 bytes
 * FormulaShifter skips after 0x1f.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * A number literal (ptg 0x1F, an 8-byte double).
 */
public class NumberToken extends TokenVisitor {
   public final double value;

   public NumberToken(double value) {
      super((byte) 0x1f);
      this.value = value;
   }

   @Override
   public void dispatch(FormulaVisitor visitor) {
      visitor.visit(this);
   }

   @Override
   public void write(CVByteReadWriter writer) {
      writer.writeByte(ptg);
      writer.writeDouble(value);
   }
}
