/*
 * Wraps a cell map keyed by column, together with the row's height, hidden flag and format. Sheet
 * passes in the engine's own map, so the row sees the sheet's cells as they change. The first and
 * last columns are found by scanning the keys on each call.
 */
package com.tf.cvcalc.doc;

import com.tf.spreadsheet.doc.Cell;

import java.util.Map;

/**
 * One row of a sheet as the grid reads it: its cells by column, its height and its own format.
 */
public class Row {
   protected final int index;
   protected final Map<Integer, Cell> cells;
   /** height in twips (1/20 point) */
   public short height;
   public boolean hidden;
   /** the row's own cell format, -1 when it has none */
   public short formatIndex = -1;

   public Row(int index, Map<Integer, Cell> cells, short height) {
      this.index = index;
      this.cells = cells;
      this.height = height;
   }

   /** The cell at the column, or an empty cell when the column holds none (as Sheet.getCell). */
   public final Cell getCell(int col) {
      // A miss returns a new EmptyCell each time, and that cell is never put in the map.
      Cell c = cells.get(col);
      return c == null ? new com.tf.spreadsheet.doc.EmptyCell() : c;
   }

   public final boolean hasFormat() {
      return formatIndex >= 0;
   }

   public final short getFormatIndex() {
      // A row without its own format reports 0, so call hasFormat first to tell that case apart
      // from a real index 0.
      return formatIndex < 0 ? 0 : formatIndex;
   }

   /** The first column that holds a cell; 0 when none. */
   public final short getFirstColumn() {
      if (cells.isEmpty()) {
         return 0;
      }
      int min = Integer.MAX_VALUE;
      for (Integer c : cells.keySet()) {
         min = Math.min(min, c.intValue());
      }
      // Scans every key on each call, and the result is cast to short.
      return (short) min;
   }

   /** The last column that holds a cell; 0 when none. */
   public final short getLastColumn() {
      // An empty row and a row whose only cell is in column 0 both give 0.
      int max = 0;
      for (Integer c : cells.keySet()) {
         max = Math.max(max, c.intValue());
      }
      return (short) max;
   }

   /** Whether the height was set by the user or the file rather than fitted to the content. */
   public boolean customHeight;

   public final boolean isHidden() {
      return hidden;
   }

   public final void setHidden(boolean hidden) {
      this.hidden = hidden;
   }

   public final void setHeight(short height) {
      this.height = height;
   }

   public final void setCustomHeight(boolean custom) {
      this.customHeight = custom;
   }
}
