/*
 * Holds static helpers on CellArea; it cannot be instantiated.
 */
package com.tf.spreadsheet.doc.util;

import com.tf.spreadsheet.doc.CellArea;

/**
 * Helpers on cell areas.
 */
public final class AreaUtil {
   private AreaUtil() {
   }

   /** The smallest area holding both (the range operator); null when either is null. */
   public static CellArea getRange(CellArea a, CellArea b) {
      if (a == null || b == null) {
         return null;
      }
      // The union is taken on a new copy of a, so a itself is never changed, whatever union does
      // to its receiver.
      CellArea r = new CellArea(a.firstRow, a.firstCol, a.lastRow, a.lastCol);
      return r.union(b);
   }
}
