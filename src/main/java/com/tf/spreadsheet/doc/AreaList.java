/*
 * Holds a union reference as a list of CellArea objects plus an optional sheet index. Callers add
 * areas in order, then ask for their bounds, their sheet or a normalized copy.
 */
package com.tf.spreadsheet.doc;

import java.util.ArrayList;

/**
 * A reference made of several areas (a union such as A1:B2,D4), in the order they were given.
 */
public class AreaList {
   public final ArrayList<CellArea> areas = new ArrayList<CellArea>();
   /** the sheet the areas lie on, -1 when not known */
   public int sheetIndex = -1;

   public AreaList() {
   }

   public AreaList(CellArea area) {
      add(area);
   }

   public final void add(CellArea area) {
      areas.add(area);
   }

   public final void addAll(AreaList list) {
      areas.addAll(list.areas);
   }

   public final CellArea get(int i) {
      return areas.get(i);
   }

   public final int size() {
      return areas.size();
   }

   /** The smallest area holding every area of the list, or null for an empty list. */
   public final CellArea getBoundingArea() {
      CellArea bound = null;
      for (CellArea a : areas) {
         if (bound == null) {
            // The first area is copied so that union grows the copy and never the list's own
            // areas; e.g. A1:B2 and D4, as (0,0,1,1) and (3,3,3,3), give (0,0,3,3).
            bound = new CellArea(a.firstRow, a.firstCol, a.lastRow, a.lastCol);
         } else {
            bound.union(a);
         }
      }
      return bound;
   }

   /** The sheet that the list points at: its own, else that of a first RefValue, else the active one. */
   public final int getSheetIndex(Workbook book) {
      if (sheetIndex >= 0) {
         return sheetIndex;
      }
      // Only the first area is looked at; when it is a plain CellArea the active sheet is used.
      if (!areas.isEmpty() && areas.get(0) instanceof RefValue) {
         return ((RefValue) areas.get(0)).firstSheet;
      }
      return book.getActiveSheetIndex();
   }

   /** A copy whose areas are all normalized. */
   public final AreaList normalized() {
      AreaList l = new AreaList();
      l.sheetIndex = sheetIndex;
      for (CellArea a : areas) {
         // Each area is copied before normalize, which swaps in place, so this list stays as
         // given.
         l.add(a.copy().normalize());
      }
      return l;
   }
}
