/*
 * Holds a sheet's auto filter as public fields: its cell range, whether it is applied, and bit
 * flags for its options.
 */
package com.tf.cvcalc.doc;

import com.tf.spreadsheet.doc.CellRange;

/**
 * The auto filter of a sheet: its range (header row first) and whether a filter is applied. The
 * flags are the filter's options as the file gives them.
 */
public class AutoFilter {

   public CellRange range;
   public boolean applied;
   public int flags;

   public boolean isApplied() {
      return applied;
   }

   public boolean hasFlag(int flag) {
      // True when any bit of flag is set, so a mask of several bits tests for at least one.
      return (flags & flag) != 0;
   }

   public boolean hasRange() {
      return range != null;
   }

   /** Whether the filter's range reaches the sheet's last row. */
   public boolean coversAllRows() {
      // True only when the range starts at row 0 and ends at or past Workbook.XLS_MAX_ROW; no
      // range gives false.
      return range != null && range.firstRow == 0 && range.lastRow >= com.tf.spreadsheet.doc.Workbook.XLS_MAX_ROW;
   }
}
