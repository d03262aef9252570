/*
 * A built-in call node. The constructor looks up the function class by index once, the code that
 * builds the node sets argCount afterwards, and write emits 4 bytes.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionTable;

/**
 * A call of a built-in function with its arguments as children (ptg 0x22: the argument count,
 * then the function's index).
 */
public class FunctionToken extends TokenVisitor {
   public final int index;
   /** the function's class, null when the table names no class for it */
   public final AbstractFunction function;
   public int argCount;

   public FunctionToken(int index) {
      // 0x42 has class bits 0x40 and low bits 0x02, so PtgUtil.isFunctionVar matches it and
      // FormulaShifter skips 3 bytes after it.
      super((byte) 0x42);
      this.index = index;
      this.function = FunctionTable.getFunction(index);
   }

   public final int getFunctionIndex() {
      return index;
   }

   @Override
   public void dispatch(FormulaVisitor visitor) {
      visitor.visit(this);
   }

   @Override
   public void write(CVByteReadWriter writer) {
      writer.writeByte(ptg);
      // The cast keeps only the low 8 bits, so the count must stay within 0 to 255; 256 would be
      // written as 0.
      writer.writeByte((byte) argCount);
      writer.writeShort((short) index);
   }
}
