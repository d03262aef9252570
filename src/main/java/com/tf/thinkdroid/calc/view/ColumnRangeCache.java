/*
 * Caches the column range that each visible column falls in, once per paint, so drawing does not
 * search the sheet again; load must run before get.
 */
package com.tf.thinkdroid.calc.view;

import android.util.SparseArray;

import com.tf.cvcalc.doc.Sheet;
import com.tf.spreadsheet.doc.ColumnRange;

/**
 * The column ranges (width, format, hidden) of the visible columns, read once a paint.
 */
final class ColumnRangeCache {

    private final SparseArray<ColumnRange> columns = new SparseArray<ColumnRange>();
    private int firstColumn;
    private int lastColumn = -1;

    void load(Sheet sheet, int firstColumn, int lastColumn) {
        columns.clear();
        this.firstColumn = firstColumn;
        this.lastColumn = lastColumn;
        for (int c = firstColumn; c <= lastColumn; c++) {
            columns.put(c, sheet.getColumns().findRange(c));
        }
    }

    boolean contains(int column) {
        return column >= firstColumn && column <= lastColumn;
    }

    /**
     * Returns null for a column outside the range that was last loaded.
     */
    Object get(int column) {
        return columns.get(column);
    }
}
