package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.Workbook;

/**
 * Moves the relative references of formula bytes in place, as copying the formula to another
 * cell does.
 */
public final class FormulaShifter {
   private FormulaShifter() {
   }

   /**
    * Shifts the relative rows and columns of the formula's references.
    *
    * @param row       the formula's row
    * @param col       the formula's column
    * @param colDelta  columns to move by
    * @param rowDelta  rows to move by
    * @param all       move absolute references too
    * @throws LabelFormulaException when a reference would leave the sheet
    */
   public static void shift(Workbook book, byte[] ptg, int row, int col, int colDelta, int rowDelta, boolean all) {
      CVByteReadWriter r = new CVByteReadWriter(book, ptg);
      int end = r.readUnsignedShort() + 2;
      while (r.position < end) {
         byte t = r.readByte();
         if (PtgUtil.isRef(t)) {
            move(r, ptg, rowDelta, all);
            move(r, ptg, colDelta, all);
         } else if (PtgUtil.isArea(t)) {
            move(r, ptg, rowDelta, all);
            move(r, ptg, colDelta, all);
            move(r, ptg, rowDelta, all);
            move(r, ptg, colDelta, all);
         } else if (PtgUtil.isRef3d(t)) {
            r.skip(2);
            move(r, ptg, rowDelta, all);
            move(r, ptg, colDelta, all);
         } else if (PtgUtil.isArea3d(t)) {
            r.skip(2);
            move(r, ptg, rowDelta, all);
            move(r, ptg, colDelta, all);
            move(r, ptg, rowDelta, all);
            move(r, ptg, colDelta, all);
         } else {
            skip(r, t);
         }
      }
   }

   /** Moves the flagged int at the reader's position when it is relative (or all). */
   private static void move(CVByteReadWriter r, byte[] ptg, int delta, boolean all) {
      int at = r.position;
      int v = r.readInt();
      boolean relative = CVByteReadWriter.isMarked(v);
      if (!relative && !all) {
         return;
      }
      int value = CVByteReadWriter.decodeRefFlags(v) + delta;
      if (value < 0) {
         throw new LabelFormulaException("the reference leaves the sheet");
      }
      int w = value & 0x3fffffff;
      if (relative) {
         w |= 0x80000000;
      }
      ptg[at] = (byte) w;
      ptg[at + 1] = (byte) (w >> 8);
      ptg[at + 2] = (byte) (w >> 16);
      ptg[at + 3] = (byte) (w >> 24);
   }

   /** Steps over a token that holds no reference. */
   static void skip(CVByteReadWriter r, byte t) {
      if (t == 0x17) {
         r.skip(r.readUnsignedShort());
      } else if (t == 0x19) {
         if ((r.readUnsignedByte() & 0x04) != 0) {
            r.skip((r.readUnsignedShort() + 1) * 2);
         } else {
            r.skip(2);
         }
      } else if (t == 0x1c || t == 0x1d) {
         r.skip(1);
      } else if (t == 0x1e) {
         r.skip(2);
      } else if (t == 0x1f) {
         r.skip(8);
      } else if (PtgUtil.isArray(t)) {
         r.skip(7);
      } else if (PtgUtil.isFunction(t) || PtgUtil.isName(t)) {
         r.skip(2);
      } else if (PtgUtil.isFunctionVar(t)) {
         r.skip(3);
      } else if (PtgUtil.isNameX(t)) {
         r.skip(4);
      } else if (PtgUtil.isRefN(t)) {
         r.skip(8);
      } else if (PtgUtil.isAreaN(t)) {
         r.skip(16);
      } else if (PtgUtil.isRefErr(t)) {
         r.skip(8);
      } else if (PtgUtil.isAreaErr(t)) {
         r.skip(16);
      } else if (PtgUtil.isRefErr3d(t)) {
         r.skip(10);
      } else if (PtgUtil.isAreaErr3d(t)) {
         r.skip(18);
      } else if (PtgUtil.isMemArea(t)) {
         r.skip(6);
      } else if (PtgUtil.isMemFunc(t)) {
         r.skip(2);
      }
   }
}
