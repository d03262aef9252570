/*
 * Keeps an ordered list of selected areas plus an active cell. The list is never empty, because
 * every constructor and select put one area in and nothing removes one without adding another, so
 * getFirstArea and getRange can always read index 0. select and set replace everything and move
 * the active cell to the area's top-left. add appends without moving it, and setActiveCell either
 * moves within the selection or collapses it to one cell.
 */
package com.tf.spreadsheet.doc;

import java.util.ArrayList;

/**
 * The selected areas of a sheet and the active cell among them.
 */
public class CellSelection {
   private final ArrayList<CellArea> areas = new ArrayList<CellArea>();
   private int activeRow;
   private int activeColumn;

   public CellSelection() {
      // The default selection is the single cell at row 0, column 0, which is also the default
      // active cell.
      areas.add(new CellArea(0, 0, 0, 0));
   }

   /** Replaces the selection with one area; its top-left cell becomes active. */
   public final void select(CellArea area) {
      areas.clear();
      // The area object itself is kept, not copied, so a caller that changes it later changes the
      // selection; the constructors pass a fresh copy.
      areas.add(area);
      activeRow = area.firstRow;
      activeColumn = area.firstCol;
   }

   public final void add(CellArea area) {
      areas.add(area);
   }

   public final CellArea getArea(int i) {
      return areas.get(i);
   }

   public final CellArea getFirstArea() {
      return areas.get(0);
   }

   public final int getActiveRow() {
      return activeRow;
   }

   public final int getActiveColumn() {
      return activeColumn;
   }

   /**
    * Makes the cell the active one; a cell outside the selection becomes the whole selection.
    */
   public final void setActiveCell(int row, int col) {
      for (CellArea a : areas) {
         // Areas are tested in normalized form so an area stored with reversed bounds still
         // matches; the first match wins.
         if (a.normalize().contains(row, col)) {
            activeRow = row;
            activeColumn = col;
            return;
         }
      }
      select(new CellArea(row, col, row, col));
   }

   public final CellArea getBoundingArea() {
      // Starting from a copy keeps the union from altering the first stored area; uniting that
      // area with itself again leaves the result unchanged.
      CellArea b = areas.get(0).copy();
      for (CellArea a : areas) {
         b.union(a);
      }
      return b;
   }

   // ----- the viewer's selection: the active cell, one area set at once, whole-sheet test -----

   /** The sheet's top-left reference index where the selection was made (ResizeCommand). */
   public int topLeft;

   public CellSelection(CellArea area) {
      select(new CellArea(area));
   }

   public CellSelection(int firstRow, int firstCol, int lastRow, int lastCol) {
      select(new CellArea(firstRow, firstCol, lastRow, lastCol));
   }

   /** The active cell's row. */
   public final int getRow() {
      return activeRow;
   }

   /** The active cell's column. */
   public final int getCol() {
      return activeColumn;
   }

   /** The first area as a range, its anchor the active row. */
   public final CellRange getRange() {
      CellArea a = areas.get(0);
      CellRange r = new CellRange(a.firstRow, a.firstCol, a.lastRow, a.lastCol);
      // A fresh range is built so changes to it never reach the selection; with the active row as
      // anchor, a later extendTo grows from the active cell's row.
      r.anchor = activeRow;
      return r;
   }

   /** Replaces the selection with the area; its top-left cell becomes active. */
   public final void set(int firstRow, int firstCol, int lastRow, int lastCol) {
      select(new CellArea(firstRow, firstCol, lastRow, lastCol));
   }

   public final void setArea(int firstRow, int firstCol, int lastRow, int lastCol) {
      set(firstRow, firstCol, lastRow, lastCol);
   }

   /** Whether the selection covers every cell of the sheet. */
   public final boolean isEntireSheet(Sheet sheet) {
      CellArea a = areas.get(0).normalize();
      Workbook book = sheet.getWorkbook();
      // Only the first area counts: it must start at row 0 and column 0 and reach at least the
      // workbook's getMaxRow and getMaxCol.
      return a.firstRow == 0 && a.firstCol == 0 && a.lastRow >= book.getMaxRow() && a.lastCol >= book.getMaxCol();
   }

   /** The selected areas, in the order they were added. */
   public final CellArea[] getSelectedAreas() {
      // A new array is made on each call, but the areas in it are the stored objects.
      return areas.toArray(new CellArea[areas.size()]);
   }
}
