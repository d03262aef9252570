/*
 * Keeps TRUE or FALSE as a boxed Boolean and writes it after the ptg as the byte 1 or 0.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * TRUE or FALSE (ptg 0x1D, one byte).
 */
public class BoolToken extends TokenVisitor {
   public final Boolean value;

   public BoolToken(boolean value) {
      super((byte) 0x1d);
      // Boolean.valueOf returns one of the two shared Boolean instances.
      this.value = Boolean.valueOf(value);
   }

   @Override
   public void dispatch(FormulaVisitor visitor) {
      visitor.visit(this);
   }

   @Override
   public void write(CVByteReadWriter writer) {
      writer.writeByte(ptg);
      writer.writeByte((byte) (value.booleanValue() ? 1 : 0));
   }
}
