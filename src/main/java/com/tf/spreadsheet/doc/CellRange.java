/*
 * Holds a selected block whose rows grow from an anchor. setAnchor collapses the rows to one line
 * and records it, then each extendTo puts the anchor and the new row in order as
 * firstRow..lastRow. Columns are set separately through setColumns and never move with the anchor.
 */
package com.tf.spreadsheet.doc;

/**
 * A cell area used as a row or column selection range: a CellArea with an anchor line that the
 * selection grows from.
 */
public class CellRange extends CellArea {
   /** the row (or column) that an extended selection is anchored at */
   public int anchor;

   public CellRange() {
   }

   public CellRange(int firstRow, int firstCol, int lastRow, int lastCol) {
      super(firstRow, firstCol, lastRow, lastCol);
   }

   public final int getRow() {
      return firstRow;
   }

   public final int getCol() {
      return firstCol;
   }

   public final boolean containsRow(int row) {
      return row >= firstRow && row <= lastRow;
   }

   /**
    * Both row bounds collapse onto the anchor, so the next extendTo starts from a one-row range.
    */
   public final void setAnchor(int anchor) {
      this.anchor = anchor;
      firstRow = anchor;
      lastRow = anchor;
   }

   /** Stretches the rows between the anchor and the given row. */
   public final void extendTo(int row) {
      // min and max keep firstRow <= lastRow whichever side of the anchor the row lies on: anchor
      // 5 and row 2 give rows 2..5.
      firstRow = Math.min(anchor, row);
      lastRow = Math.max(anchor, row);
   }

   /** true when the range covers whole rows of the sheet. */
   public final boolean isRowSelection(Sheet sheet) {
      return isWholeRow(sheet.getWorkbook());
   }

   /** Makes the range span the columns first..last. */
   public final void setColumns(int first, int last) {
      firstCol = first;
      lastCol = last;
   }
}
