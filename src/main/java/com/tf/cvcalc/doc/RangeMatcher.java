/*
 * Static page-break checks. containsIndex reports whether a sheet's row or column break list has
 * an entry at an index. The span checks report whether a break runs from 0 to the sheet's last row
 * or last column.
 */
package com.tf.cvcalc.doc;

import com.tf.spreadsheet.doc.SheetLimits;

import java.util.List;

public final class RangeMatcher {
    public static boolean containsIndex(Sheet sheet, int index, boolean isRow) {
        List<PageBreak> list = (isRow ? sheet.pageSetup.rowBreaks : sheet.pageSetup.columnBreaks).entries;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).index == index) {
                return true;
            }
        }
        return false;
    }

    public static boolean spansAllRows(SheetLimits bounds, PageBreak range) {
        return range.start == 0 && range.end == bounds.getMaxRow();
    }

    public static boolean spansAllColumns(SheetLimits bounds, PageBreak range) {
        return range.start == 0 && range.end == bounds.getMaxColumn();
    }
}
