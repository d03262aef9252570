/*
 * Loads the sheet's Row objects for the visible rows once per paint, so drawing can look them up
 * by row number; load must come before get.
 */
package com.tf.thinkdroid.calc.view;

import android.util.SparseArray;

import com.tf.cvcalc.doc.Row;
import com.tf.cvcalc.doc.Sheet;

/**
 * The rows of the visible block, read from the sheet once a paint. A row that the sheet lacks is
 * kept as null, so the renderer uses its default row style.
 */
final class RowStyleCache {

    private final SparseArray<Row> rows = new SparseArray<Row>();
    private int firstRow;
    private int lastRow = -1;

    void load(Sheet sheet, int firstRow, int lastRow) {
        rows.clear();
        this.firstRow = firstRow;
        this.lastRow = lastRow;
        for (int r = firstRow; r <= lastRow; r++) {
            rows.put(r, sheet.getRow(r));
        }
    }

    boolean contains(int row) {
        return row >= firstRow && row <= lastRow;
    }

    /**
     * Returns null both for a row the sheet lacks and for one outside the loaded range; contains
     * tells the two apart.
     */
    Object get(int row) {
        return rows.get(row);
    }
}
