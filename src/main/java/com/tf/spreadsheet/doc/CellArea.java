/*
 * Rows and columns are zero-based, as isWholeColumn and toString show. set and the four-int
 * constructor change only positions, while setArea, setRange and copyFrom also set the absolute
 * flags. contains, intersects, setIntersection and union treat edges as inclusive and assume first
 * <= last, which normalize restores.
 */
package com.tf.spreadsheet.doc;

/**
 * A rectangle of cells, first and last row and column inclusive, with the relative flags that a
 * formula reference keeps for each edge.
 */
public class CellArea implements Cloneable {
   public int firstRow;
   public int firstCol;
   public int lastRow;
   public int lastCol;
   /** true where the edge is an absolute ($) reference */
   public boolean firstRowAbs = true;
   public boolean firstColAbs = true;
   public boolean lastRowAbs = true;
   public boolean lastColAbs = true;

   public CellArea() {
   }

   public CellArea(int firstRow, int firstCol, int lastRow, int lastCol) {
      set(firstRow, firstCol, lastRow, lastCol);
   }

   public CellArea(boolean firstRowAbs, int firstRow, boolean firstColAbs, int firstCol,
                   boolean lastRowAbs, int lastRow, boolean lastColAbs, int lastCol) {
      // The arguments arrive corner by corner and are passed on rows first, the order setArea
      // takes.
      setArea(firstRowAbs, firstRow, lastRowAbs, lastRow, firstColAbs, firstCol, lastColAbs, lastCol);
   }

   public CellArea(CellArea other) {
      copyFrom(other);
   }

   /**
    * The absolute flags are left as they were.
    */
   public void set(int firstRow, int firstCol, int lastRow, int lastCol) {
      this.firstRow = firstRow;
      this.firstCol = firstCol;
      this.lastRow = lastRow;
      this.lastCol = lastCol;
   }

   public void setCell(int row, int col) {
      set(row, col, row, col);
   }

   /** Sets the rows and columns with their absolute flags, rows first. */
   public void setArea(boolean absRow1, int row1, boolean absRow2, int row2,
                       boolean absCol1, int col1, boolean absCol2, int col2) {
      this.firstRowAbs = absRow1;
      this.firstRow = row1;
      this.lastRowAbs = absRow2;
      this.lastRow = row2;
      this.firstColAbs = absCol1;
      this.firstCol = col1;
      this.lastColAbs = absCol2;
      this.lastCol = col2;
   }

   /** Sets a single cell reference: the row and column with their absolute flags. */
   public void setRange(boolean absRow, int row, boolean absCol, int col) {
      // Both edges get the same position and flag, making a one-cell area.
      setArea(absRow, row, absRow, row, absCol, col, absCol, col);
   }

   public void copyFrom(CellArea other) {
      setArea(other.firstRowAbs, other.firstRow, other.lastRowAbs, other.lastRow,
              other.firstColAbs, other.firstCol, other.lastColAbs, other.lastCol);
   }

   public CellArea copy() {
      return new CellArea(this);
   }

   @Override
   public Object clone() {
      // Every field is a primitive, so the shallow copy from Object.clone is a full copy; copy()
      // is only the fallback.
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         return copy();
      }
   }

   public final int getFirstCol() {
      return firstCol;
   }

   public final int getLastCol() {
      return lastCol;
   }

   public void setLastRow(int row) {
      this.lastRow = row;
   }

   public void setLastCol(int col) {
      this.lastCol = col;
   }

   public final int getRowCount() {
      // Edges are inclusive: rows 2 to 5 give 4, and a reversed area gives zero or less.
      return lastRow - firstRow + 1;
   }

   public final int getColumnCount() {
      return lastCol - firstCol + 1;
   }

   public final boolean isFirstRowRelative() {
      return !firstRowAbs;
   }

   public final boolean isFirstColRelative() {
      return !firstColAbs;
   }

   public final boolean isLastRowRelative() {
      return !lastRowAbs;
   }

   public final boolean isLastColRelative() {
      return !lastColAbs;
   }

   public final boolean isSingleCell() {
      return firstRow == lastRow && firstCol == lastCol;
   }

   /** true when the first edge lies after the last one (a reference written backwards). */
   public final boolean isReversed() {
      return firstRow > lastRow || firstCol > lastCol;
   }

   public final boolean contains(int row, int col) {
      return row >= firstRow && row <= lastRow && col >= firstCol && col <= lastCol;
   }

   public final boolean contains(CellArea a) {
      return a.firstRow >= firstRow && a.lastRow <= lastRow && a.firstCol >= firstCol && a.lastCol <= lastCol;
   }

   public final boolean intersects(CellArea a) {
      // Edges are inclusive, so areas that share just one row or column count as meeting.
      return a.firstRow <= lastRow && a.lastRow >= firstRow && a.firstCol <= lastCol && a.lastCol >= firstCol;
   }

   /** Makes this area the intersection of a and b; false (this left unchanged) when they don't meet. */
   public final boolean setIntersection(CellArea a, CellArea b) {
      // Rows 0 to 4 and 2 to 6 give rows 2 to 4: on each axis the larger first edge and the
      // smaller last edge are kept.
      if (!a.intersects(b)) {
         return false;
      }
      set(Math.max(a.firstRow, b.firstRow), Math.max(a.firstCol, b.firstCol),
          Math.min(a.lastRow, b.lastRow), Math.min(a.lastCol, b.lastCol));
      return true;
   }

   /** Grows this area to hold a too. */
   public final CellArea union(CellArea a) {
      set(Math.min(firstRow, a.firstRow), Math.min(firstCol, a.firstCol),
          Math.max(lastRow, a.lastRow), Math.max(lastCol, a.lastCol));
      // Returns this so calls can be chained; the flags of this area are kept and those of a are
      // ignored.
      return this;
   }

   /** Swaps the edges that lie backwards, so that first &lt;= last. */
   public final CellArea normalize() {
      // Each flag moves with its edge, so swapping rows 5 and 2 also swaps firstRowAbs and
      // lastRowAbs; the area is changed in place and returned.
      if (firstRow > lastRow) {
         int t = firstRow; firstRow = lastRow; lastRow = t;
         boolean b = firstRowAbs; firstRowAbs = lastRowAbs; lastRowAbs = b;
      }
      if (firstCol > lastCol) {
         int t = firstCol; firstCol = lastCol; lastCol = t;
         boolean b = firstColAbs; firstColAbs = lastColAbs; lastColAbs = b;
      }
      return this;
   }

   public final boolean isWholeColumn(Workbook book) {
      // Whole when it starts at row 0 and reaches at least the workbook's last row.
      return firstRow == 0 && lastRow >= book.getMaxRow();
   }

   public final boolean isWholeRow(Workbook book) {
      return firstCol == 0 && lastCol >= book.getMaxCol();
   }

   public final boolean isWholeColumn(Sheet sheet) {
      return isWholeColumn(sheet.getWorkbook());
   }

   public final boolean isWholeRow(Sheet sheet) {
      return isWholeRow(sheet.getWorkbook());
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof CellArea)) {
         return false;
      }
      CellArea a = (CellArea) o;
      // The absolute flags are ignored, so $A$1 equals A1; hashCode uses the same four positions.
      return a.firstRow == firstRow && a.firstCol == firstCol && a.lastRow == lastRow && a.lastCol == lastCol;
   }

   @Override
   public int hashCode() {
      // For A1:B2, i.e. (0,0,1,1), this gives ((0*31+0)*31+1)*31+1 = 32.
      return ((firstRow * 31 + firstCol) * 31 + lastRow) * 31 + lastCol;
   }

   @Override
   public String toString() {
      // Positions print zero-based, so A1:B2 gives R0C0:R1C1.
      return "R" + firstRow + "C" + firstCol + ":R" + lastRow + "C" + lastCol;
   }
}
