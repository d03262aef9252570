/*
 * Extends a cell area with a sheet span, a sheet-ref table index, an external book index and an
 * area number, so one value can name a block across several sheets. One constructor takes ten
 * separate bounds and absolute flags; another places one area on a single sheet. copy keeps all
 * the added fields.
 */
package com.tf.spreadsheet.doc;

/**
 * A 3-D reference: a cell area on a span of sheets, reached through an entry of the workbook's
 * sheet-ref table (sheetRefIndex) and, for external references, a book index.
 */
public class RefValue extends CellArea {
   public int firstSheet;
   public int lastSheet;
   /** index into Workbook.sheetRefs; -1 when the reference has no entry there */
   public short sheetRefIndex = -1;
   public int bookIndex;
   /** the area number that INDEX chose in a multi-area reference */
   public int sheetNumber;

   public RefValue() {
   }

   public RefValue(int firstSheet, boolean firstRowAbs, int firstRow, boolean firstColAbs, int firstCol,
                   int lastSheet, boolean lastRowAbs, int lastRow, boolean lastColAbs, int lastCol) {
      super(firstRowAbs, firstRow, firstColAbs, firstCol, lastRowAbs, lastRow, lastColAbs, lastCol);
      this.firstSheet = firstSheet;
      this.lastSheet = lastSheet;
   }

   public RefValue(int sheet, CellArea area) {
      // A single-sheet reference gets the same value for firstSheet and lastSheet.
      super(area);
      this.firstSheet = sheet;
      this.lastSheet = sheet;
   }

   /**
    * Sets all four bounds at once through CellArea.set.
    */
   public final void setBounds(int firstRow, int firstCol, int lastRow, int lastCol) {
      set(firstRow, firstCol, lastRow, lastCol);
   }

   public final short getSheetRefIndex() {
      return sheetRefIndex;
   }

   public final void setSheetRefIndex(short index) {
      this.sheetRefIndex = index;
   }

   public final int getBookIndex() {
      return bookIndex;
   }

   public final void setBookIndex(int bookIndex) {
      this.bookIndex = bookIndex;
   }

   public final void setSheetNumber(int sheetNumber) {
      this.sheetNumber = sheetNumber;
   }

   /**
    * Only firstRow changes and lastRow is left as it is, so the caller keeps the bounds in order.
    */
   public final void setFirstRow(int row) {
      this.firstRow = row;
   }

   public final void setFirstCol(int col) {
      this.firstCol = col;
   }

   @Override
   public CellArea copy() {
      // A copy of the CellArea part alone would lose the sheet span and the indexes, so they are
      // copied field by field after copyFrom.
      RefValue r = new RefValue();
      r.copyFrom(this);
      r.firstSheet = firstSheet;
      r.lastSheet = lastSheet;
      r.sheetRefIndex = sheetRefIndex;
      r.bookIndex = bookIndex;
      r.sheetNumber = sheetNumber;
      return r;
   }
}
