/*
 * Holds a static helper that maps a sheet to the index of its entry in the workbook's sheet-ref
 * table; it cannot be instantiated.
 */
package com.tf.spreadsheet.doc.util;

import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.SheetRef;
import com.tf.spreadsheet.doc.Workbook;

/**
 * Helpers on sheets.
 */
public final class SheetUtil {
   private SheetUtil() {
   }

   /** The index of the workbook's sheet-ref entry that names just this sheet (added when absent). */
   public static short getSheetRef(Sheet sheet) {
      Workbook book = sheet.getWorkbook();
      int local = book.sheetInfos.getLocalIndex();
      // The sheet's index is given as both the first and the last sheet, a range of one sheet. The
      // index that add answers is narrowed to short.
      return (short) book.sheetRefs.add(new SheetRef(local, sheet.getIndex(), sheet.getIndex()));
   }
}
