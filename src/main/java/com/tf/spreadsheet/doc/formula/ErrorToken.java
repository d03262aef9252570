/*
 * Stores the error's file code, not its evaluator code, and writes it as the one byte after the
 * ptg. The lexer passes entries of ErrorRange.localCodes here.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * An error literal such as #N/A (ptg 0x1C, the error's file code).
 */
public class ErrorToken extends TokenVisitor {
   /** the file code (ErrorRange.localCodes) */
   public final byte value;

   public ErrorToken(byte localCode) {
      super((byte) 0x1c);
      this.value = localCode;
   }

   @Override
   public void dispatch(FormulaVisitor visitor) {
      visitor.visit(this);
   }

   @Override
   public void write(CVByteReadWriter writer) {
      writer.writeByte(ptg);
      writer.writeByte(value);
   }
}
