/*
 * Stores a shape's placement as eight mutable cell coordinates and offsets, and can be copied
 * through clone.
 */
package com.tf.cvcalc.doc;

/**
 * Where a shape sits on a sheet: its first and last cells, with offsets into them (columns in
 * 1/1024ths of the width, rows in 1/256ths of the height).
 */
public class CellAnchor implements Cloneable {
   public int firstRow;
   public int firstRowOffset;
   public int firstCol;
   public int firstColOffset;
   public int lastRow;
   public int lastRowOffset;
   public int lastCol;
   public int lastColOffset;

   /**
    * Takes the first corner and then the last, each as row, row offset, column and column offset.
    */
   public CellAnchor(int firstRow, int firstRowOffset, int firstCol, int firstColOffset, int lastRow,
         int lastRowOffset, int lastCol, int lastColOffset) {
      this.firstRow = firstRow;
      this.firstRowOffset = firstRowOffset;
      this.firstCol = firstCol;
      this.firstColOffset = firstColOffset;
      this.lastRow = lastRow;
      this.lastRowOffset = lastRowOffset;
      this.lastCol = lastCol;
      this.lastColOffset = lastColOffset;
   }

   @Override
   public CellAnchor clone() {
      // A shallow copy is enough because every field is an int. The catch cannot run because the
      // class implements Cloneable.
      try {
         return (CellAnchor) super.clone();
      } catch (CloneNotSupportedException e) {
         throw new InternalError(e.getMessage());
      }
   }
}
