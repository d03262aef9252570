/*
 * Works out which part of an area a protected sheet lets the user select, reading each stored
 * cell's format from the workbook's cellFormats by its index.
 */
package com.tf.spreadsheet.doc;

/**
 * The protection of a sheet as the selection sees it: on a protected sheet only its unlocked
 * cells can be selected.
 */
public class ProtectionManager {

   private final Sheet sheet;

   /** Whether the sheet is protected (its locked cells cannot be selected). */
   public boolean protectedSheet;

   public ProtectionManager(Sheet sheet) {
      this.sheet = sheet;
   }

   /**
    * The part of the area that can be selected: null when all of it can (an unprotected sheet,
    * or no locked cell in it).
    */
   public CellArea getSelectableArea(CellArea area) {
      if (!protectedSheet) {
         return null;
      }
      CellArea a = new CellArea(area).normalize();
      Workbook book = sheet.getWorkbook();
      boolean locked = false;
      CellArea unlocked = null;
      // Only rows and columns up to the sheet's last used ones are scanned; a position with no
      // stored cell reads format index 0 from getFormatIndex.
      for (int r = a.firstRow; r <= Math.min(a.lastRow, sheet.getLastRow()); r++) {
         for (int c = a.firstCol; c <= Math.min(a.lastCol, sheet.getLastCol()); c++) {
            com.tf.spreadsheet.doc.format.CellFormat f = book.cellFormats.get(sheet.getFormatIndex(r, c));
            if (f != null && f.isLocked()) {
               locked = true;
            } else if (unlocked == null) {
               unlocked = new CellArea(r, c, r, c);
            }
         }
      }
      // When a locked cell was met, the result is the first unlocked cell found, row by row, as a
      // one-cell area.
      return locked ? unlocked : null;
   }
}
