/*
 * Loads the external workbooks that sheet references point to, keeping each by its book index so
 * later calls reuse it until clear(). References that are unknown, or whose book is not external,
 * are ignored.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.SheetInfo;
import com.tf.spreadsheet.doc.SheetRef;
import com.tf.spreadsheet.doc.SheetTable;
import com.tf.spreadsheet.doc.Workbook;

import java.util.HashMap;
import java.util.Map;

public class SheetCellCache {
  protected Workbook doc;
  protected Map<Integer, Workbook> sheetMap;

  public SheetCellCache(Workbook doc) {
    this.doc = doc;
    this.sheetMap = new HashMap();
  }

  public final void fillRange(int refIndex, CellArea area) {
    if (this.doc.sheetRefs.contains(refIndex)) {
      SheetRef ref = (SheetRef)this.doc.sheetRefs.get(refIndex);
      SheetInfo info = (SheetInfo)this.doc.sheetTable.getInfo(ref.bookIndex);
      if (info.isExternal()) {
        Workbook book = (Workbook)this.sheetMap.get(ref.bookIndex);
        if (book == null) {
          book = this.doc.sheetTable.loadWorkbook(info, ref.bookIndex, false);
          this.sheetMap.put(ref.bookIndex, book);
        }

        SheetTable table = this.doc.sheetTable;
        int sheetIndex = ref.firstSheet;

        // Loads the same area from every sheet from firstSheet to lastSheet, both included.
        for(int lastSheet = ref.lastSheet; sheetIndex <= lastSheet; ++sheetIndex) {
          table.loadArea(info, book, sheetIndex, area);
        }
      }
    }

  }

  public final void cacheRange(int refIndex) {
    if (this.doc.sheetRefs.contains(refIndex)) {
      SheetRef ref = (SheetRef)this.doc.sheetRefs.get(refIndex);
      SheetInfo info = (SheetInfo)this.doc.sheetTable.getInfo(ref.bookIndex);
      // Like fillRange, but only makes sure the workbook is loaded, without reading any area.
      if (info.isExternal() && (Workbook)this.sheetMap.get(ref.bookIndex) == null) {
        Workbook book = this.doc.sheetTable.loadWorkbook(info, ref.bookIndex, false);
        this.sheetMap.put(ref.bookIndex, book);
      }
    }

  }

  public final Workbook getSheet(int bookIndex) {
    // null until fillRange or cacheRange has loaded that book, and again after clear().
    return (Workbook)this.sheetMap.get(bookIndex);
  }

  public final void clear() {
    this.sheetMap.clear();
  }
}
