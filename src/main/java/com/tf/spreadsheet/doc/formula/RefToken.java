/*
 * A reference node whose ptg id is chosen once from its area at construction. write emits the id,
 * a sheet-ref index for the 3D forms, then two or four flagged references read from the area at
 * write time. The area's fields, and the id, may therefore be changed later, as RefFinalizer does.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.RefValue;

/**
 * A cell or area reference, on the formula's sheet (ptg 0x24/0x25) or on a span of sheets
 * through the sheet-ref table (a RefValue: ptg 0x3A/0x3B); relative to the formula's cell in a
 * shared formula (0x2C/0x2D).
 */
public class RefToken extends PtgNode {
   private final CellArea area;

   public RefToken(CellArea area) {
      super(kind(area));
      this.area = area;
   }

   private static byte kind(CellArea a) {
      // A single cell whose corners differ in absoluteness is written as an area, so each corner
      // keeps its own flags; A$1:A1 is one cell but gives 0x25.
      boolean single = a.isSingleCell() && a.firstRowAbs == a.lastRowAbs && a.firstColAbs == a.lastColAbs;
      if (a instanceof RefValue) {
         return (byte) (single ? 0x3a : 0x3b);
      }
      return (byte) (single ? 0x24 : 0x25);
   }

   public final CellArea getArea() {
      return area;
   }

   /**
    * Returns the same object as getArea.
    */
   public final CellArea getReference() {
      return area;
   }

   @Override
   public void write(CVByteReadWriter writer) {
      writer.writeByte(ptg);
      // After RefFinalizer's +8 the id is RefN or AreaN, neither of which is 3D, so no sheet index
      // is written.
      if (PtgUtil.isRef3d(ptg) || PtgUtil.isArea3d(ptg)) {
         writer.writeShort(((RefValue) area).getSheetRefIndex());
      }
      writer.writeReference(area.firstRow, area.isFirstRowRelative());
      writer.writeReference(area.firstCol, area.isFirstColRelative());
      // RefN (0x2C) skips this and writes two references; AreaN (0x2D) writes four.
      if (PtgUtil.isArea(ptg) || PtgUtil.isAreaN(ptg) || PtgUtil.isArea3d(ptg)) {
         writer.writeReference(area.lastRow, area.isLastRowRelative());
         writer.writeReference(area.lastCol, area.isLastColRelative());
      }
   }
}
