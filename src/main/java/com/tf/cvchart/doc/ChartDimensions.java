/*
 * Holds the cached cells of a chart in four slots, each a map from a packed row-column key to the
 * cell and a second map to its format index. setNumber and setLabel fill both maps under the same
 * key, while get and has read only the cell maps. A later write to the same cell replaces the
 * earlier one.
 */
package com.tf.cvchart.doc;

import java.util.HashMap;

/**
 * The cached data of a chart (BIFF Dimensions 0x0200 with the Number and Label records that
 * follow SIIndex 0x1065): the values (sheet index 1), category labels (2) and bubble sizes (3)
 * that the chart showed when it was saved, kept by row and column.
 */
public class ChartDimensions {

    public int startRow;
    public short startColumn;
    public int endRow;
    public short endColumn;

    /**
     * Indexed by sheetIndex; with four slots any index from 0 to 3 is accepted and any other
     * throws ArrayIndexOutOfBoundsException.
     */
    private final HashMap<Long, Object>[] cells;
    private final HashMap<Long, Short>[] formats;

    @SuppressWarnings("unchecked")
    public ChartDimensions(int startRow, short startColumn, int endRow, short endColumn) {
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.endRow = endRow;
        this.endColumn = endColumn;
        cells = new HashMap[4];
        formats = new HashMap[4];
        for (int i = 0; i < 4; i++) {
            cells[i] = new HashMap<Long, Object>();
            formats[i] = new HashMap<Long, Short>();
        }
    }

    /**
     * Packs the low 16 bits of row above the low 16 bits of col; for row 3, col 2 the key is (3 <<
     * 16) | 2 = 196610.
     */
    private static Long key(int row, int col) {
        return Long.valueOf(((long) (row & 0xFFFF) << 16) | (col & 0xFFFF));
    }

    public void setNumber(int sheetIndex, int row, int col, double value, short xf) {
        cells[sheetIndex].put(key(row, col), Double.valueOf(value));
        formats[sheetIndex].put(key(row, col), Short.valueOf(xf));
    }

    public void setLabel(int sheetIndex, int row, int col, String value, short xf) {
        cells[sheetIndex].put(key(row, col), value);
        formats[sheetIndex].put(key(row, col), Short.valueOf(xf));
    }

    /** The cached cell (a Double or a String) of the given data kind, or null. */
    public Object get(int sheetIndex, int row, int col) {
        return cells[sheetIndex].get(key(row, col));
    }

    /** True when the chart stream cached any cell of this kind. */
    public boolean has(int sheetIndex) {
        return !cells[sheetIndex].isEmpty();
    }
}
