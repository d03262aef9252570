package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionTable;

/**
 * A call of a built-in function with its arguments as children (ptg 0x22: the argument count,
 * then the function's index).
 */
public class FunctionToken extends TokenVisitor {
   public final int index;
   /** the function's class (a call token's own, else the table's), null when none is named */
   public final AbstractFunction function;
   public int argCount;

   public FunctionToken(int index) {
      this(index, FunctionTable.getFunction(index));
   }

   protected FunctionToken(int index, AbstractFunction function) {
      super((byte) 0x42);
      this.index = index;
      this.function = function;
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
      writer.writeByte((byte) argCount);
      writer.writeShort((short) index);
   }
}
