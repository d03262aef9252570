/*
 * Computes a shape's pixel rectangle from its CellAnchor. Each corner is the position of its
 * anchor cell plus a fraction of that cell's size, read from the owning sheet at scale 1.
 * Sheet.addShape sets the sheet field; until then a fixed grid is used. clone copies the anchor so
 * that a clone can be moved on its own.
 */
package com.tf.cvcalc.doc;

import com.tf.drawing.IShape;
import com.tf.drawing.ShapeBounds;

import java.awt.Rectangle;

/**
 * The bounds of a shape on a sheet: its cell anchor. The rectangle is in the sheet's pixels at
 * zoom 1 (a point a pixel), from the sheet's row heights and column widths.
 */
public class ShapeModel extends ShapeBounds {

   private static final long serialVersionUID = 1L;

   public CellAnchor anchor;

   /** The sheet the shape is on; set when the shape is added to it. */
   public transient Sheet sheet;

   public ShapeModel(CellAnchor anchor) {
      this.anchor = anchor;
   }

   @Override
   public Rectangle getRect(IShape shape) {
      CellAnchor a = anchor;
      if (sheet == null) {
         // Without a sheet, every column counts 64 and every row 20, covering whole cells. An
         // anchor from row 0, column 0 to row 2, column 1 gives (0, 0, 128, 60).
         return new Rectangle(a.firstCol * 64, a.firstRow * 20, (a.lastCol - a.firstCol + 1) * 64,
               (a.lastRow - a.firstRow + 1) * 20);
      }
      // Column offsets are 1024ths of the cell's width (>> 10) and row offsets are 256ths of its
      // height (>> 8). The multiply happens before the shift. Example: a 64 pixel column with
      // offset 512 adds 32.
      int x = Math.round(sheet.getColumnsWidth(0, a.firstCol, 1f))
            + (Math.round(sheet.getColumnsWidth(a.firstCol, a.firstCol + 1, 1f)) * a.firstColOffset >> 10);
      // Row heights come in twips and are divided by 20. Rows 0 to 2 at 255 twips sum to 765,
      // which gives 38.25 and rounds to 38.
      int y = Math.round(sheet.getRowsHeight(0, a.firstRow, 1f) / 20f)
            + (Math.round(sheet.getRowHeight(a.firstRow) / 20f) * a.firstRowOffset >> 8);
      int x2 = Math.round(sheet.getColumnsWidth(0, a.lastCol, 1f))
            + (Math.round(sheet.getColumnsWidth(a.lastCol, a.lastCol + 1, 1f)) * a.lastColOffset >> 10);
      int y2 = Math.round(sheet.getRowsHeight(0, a.lastRow, 1f) / 20f)
            + (Math.round(sheet.getRowHeight(a.lastRow) / 20f) * a.lastRowOffset >> 8);
      // A last corner that lies before the first gives an empty rectangle rather than a negative
      // size.
      return new Rectangle(x, y, Math.max(0, x2 - x), Math.max(0, y2 - y));
   }

   @Override
   public Object clone() {
      ShapeModel m = (ShapeModel) super.clone();
      // Without this copy, the clone and the original would share one anchor, and moving either
      // would move both.
      m.anchor = anchor.clone();
      return m;
   }
}
