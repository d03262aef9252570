/*
 * Holds one fixed row and column pair, set only by the constructor and readable by subclasses.
 */
package com.tf.spreadsheet.doc;

/** A reference to one cell. */
public class CellRef {
   protected int row;
   protected int column;

   public CellRef(int row, int column) {
      this.row = row;
      this.column = column;
   }

   public final int getRow() {
      return row;
   }

   public final int getColumn() {
      return column;
   }
}
