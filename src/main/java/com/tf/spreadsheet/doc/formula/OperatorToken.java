/*
 * A memory-area node with id 0x26, whose class bits 0x20 and low bits 0x06 make PtgUtil.isMemArea
 * match. PtgCleaner removes it when areas is null or empty.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.CellArea;

import java.util.List;

/**
 * A memory-area token (ptg 0x26): it stands before the sub-expression that computes a
 * reference and carries the areas it gives as extra data; its 6 bytes are a reserved int and
 * the sub-expression's length.
 */
public class OperatorToken extends TokenVisitor {
   public List<CellArea> areas;
   /** the areas as written after the tokens */
   public byte[] data;
   /**
    * Written as it stands, so the sub-expression's byte length must be set here before write.
    */
   public short length;

   public OperatorToken(List<CellArea> areas) {
      super((byte) 0x26);
      this.areas = areas;
   }

   @Override
   public void dispatch(FormulaVisitor visitor) {
      visitor.visit(this);
   }

   @Override
   public void write(CVByteReadWriter writer) {
      writer.writeByte(ptg);
      // Seven bytes in all: the id, the reserved int 0 and length; FormulaShifter skips the 6
      // after the id. data is not written by this method.
      writer.writeInt(0);
      writer.writeShort(length);
   }
}
