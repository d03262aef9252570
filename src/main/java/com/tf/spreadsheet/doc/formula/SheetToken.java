/*
 * Holds the option byte and 2-byte value of an attribute token with id 0x19; both are fixed at
 * construction.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * A token that stands before its operands (written first, then its children), such as the
 * attribute tokens of IF and CHOOSE (ptg 0x19: an option byte and a 2-byte value).
 */
public class SheetToken extends TokenVisitor {
   public final byte option;
   public final short data;

   public SheetToken(byte option, short data) {
      super((byte) 0x19);
      this.option = option;
      this.data = data;
   }

   @Override
   public void dispatch(FormulaVisitor visitor) {
      visitor.visit(this);
   }

   @Override
   public void write(CVByteReadWriter writer) {
      // Writes 4 bytes: the id, option, then data. 0x19 has no class bits, so PtgUtil's base gives
      // -1 and no operand test matches it.
      writer.writeByte(ptg);
      writer.writeByte(option);
      writer.writeShort(data);
   }
}
