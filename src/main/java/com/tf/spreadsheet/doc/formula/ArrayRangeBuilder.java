/*
 * Makes 3-D reference tokens from a sheet span and a cell area. The factory method is static and
 * needs no workbook, so callers can use it without building an instance.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.SheetRef;
import com.tf.spreadsheet.doc.Workbook;

/**
 * Builds the reference nodes of a formula made from areas (not from text).
 */
final class ArrayRangeBuilder {
   final Workbook workbook;

   ArrayRangeBuilder(Workbook workbook) {
      this.workbook = workbook;
   }

   /** A 3-D reference node to the area on the sheets that the sheet-ref entry names. */
   static PtgNode createAreaNode(int sheetRefIndex, SheetRef range, CellArea area) {
      RefValue v = new RefValue(range.firstSheet, area.firstRowAbs, area.firstRow, area.firstColAbs, area.firstCol,
                                range.lastSheet, area.lastRowAbs, area.lastRow, area.lastColAbs, area.lastCol);
      // The sheet-ref index is cut to a short, so only values up to 32767 keep their sign.
      v.setSheetRefIndex((short) sheetRefIndex);
      return new RefToken(v);
   }
}
