/*
 * Holds a sheet filter's range and its on flag.
 */
package com.tf.cvcalc.doc;

import com.tf.spreadsheet.doc.CellRange;

/** Which rows of a sheet a filter hides: the filtered range, its header row first. */
public class FilterInfo {

   public CellRange range;
   public boolean filtered;

   public boolean isFiltered() {
      // Reports filtering only when the flag is set and a range exists.
      return filtered && range != null;
   }

   public CellRange getRange() {
      return range;
   }
}
