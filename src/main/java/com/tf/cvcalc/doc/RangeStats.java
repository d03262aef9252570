/*
 * Scans the cells of all areas once, in the constructor, and keeps the smallest and largest
 * numeric value. Missing and non-numeric cells are skipped.
 */
package com.tf.cvcalc.doc;

import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.CellArea;

import java.util.List;

/** The lowest and highest numbers in areas of a sheet. */
final class RangeStats {
   double min = Double.MAX_VALUE;
   double max = -Double.MAX_VALUE;
   boolean any;

   RangeStats(Sheet sheet, List<CellArea> areas) {
      for (CellArea a : areas) {
         // Rows past the sheet's last row are cut off; columns are not.
         int r2 = Math.min(a.lastRow, sheet.getLastRow());
         for (int r = a.firstRow; r <= r2; r++) {
            for (int c = a.firstCol; c <= a.lastCol; c++) {
               Cell cell = sheet.getCell(r, c);
               if (cell != null && cell.isNumber()) {
                  double v = cell.getNumber();
                  min = Math.min(min, v);
                  max = Math.max(max, v);
                  any = true;
               }
            }
         }
      }
      // With no number found, min and max become 0 instead of the sentinels, and any stays false.
      if (!any) {
         min = 0;
         max = 0;
      }
   }
}
