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
      areas.add(new CellArea(0, 0, 0, 0));
   }

   /** Replaces the selection with one area; its top-left cell becomes active. */
   public final void select(CellArea area) {
      areas.clear();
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

   public final int getAreaCount() {
      return areas.size();
   }

   public final int getActiveRow() {
      return activeRow;
   }

   public final int getActiveColumn() {
      return activeColumn;
   }

   /** Makes a single cell the selection and the active cell. */
   public final void setActiveCell(int row, int col) {
      select(new CellArea(row, col, row, col));
   }

   public final CellArea getBoundingArea() {
      CellArea b = areas.get(0).copy();
      for (CellArea a : areas) {
         b.union(a);
      }
      return b;
   }
}
