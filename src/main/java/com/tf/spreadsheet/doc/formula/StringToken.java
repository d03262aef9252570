/*
 * A formula text literal token: dispatch sends it to the visitor's StringToken overload, and write
 * emits its ptg byte followed by the text written as UTF-8.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * A text literal (ptg 0x17: a 2-byte length, then the UTF-8 bytes).
 */
public class StringToken extends TokenVisitor {
   public final String value;

   public StringToken(String value) {
      super((byte) 0x17);
      this.value = value;
   }

   @Override
   public void dispatch(FormulaVisitor visitor) {
      visitor.visit(this);
   }

   @Override
   public void write(CVByteReadWriter writer) {
      writer.writeByte(ptg);
      writer.writeString(value, "UTF-8");
   }
}
