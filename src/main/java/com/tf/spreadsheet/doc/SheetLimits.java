/*
 * Holds the last row index and the last column index that one sheet format allows, fixed at
 * construction.
 */
package com.tf.spreadsheet.doc;

/**
 * The last row and column index that a sheet of a given file format can hold.
 */
public final class SheetLimits {
   private final int maxRow;
   private final short maxColumn;

   public SheetLimits(int maxRow, int maxColumn) {
      this.maxRow = maxRow;
      // Narrowed to short, which holds column indexes up to 32767.
      this.maxColumn = (short) maxColumn;
   }

   public int getMaxRow() {
      return maxRow;
   }

   public short getMaxColumn() {
      return maxColumn;
   }
}
