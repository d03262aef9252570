/*
 * Holds a cell position as row, column and a byte sheet index, ordered by sheet, then row, then
 * column. The equals method compares only row and column.
 */
package com.tf.cvcalc.doc;

public final class CellAddress implements Comparable {
    public int column;
    public int row;
    public byte sheet;

    public CellAddress(int row, int column, byte sheet) {
        this.row = row;
        this.column = column;
        this.sheet = sheet;
    }

    @Override
    public final int compareTo(Object obj) {
        // The cast throws ClassCastException for any other type. Sheets compare as signed bytes,
        // so sheet 1, row 9 sorts before sheet 2, row 0.
        CellAddress addr = (CellAddress) obj;
        if (addr.sheet > this.sheet) {
            return -1;
        }
        if (addr.sheet == this.sheet) {
            if (addr.row > this.row) {
                return -1;
            }
            if (addr.row < this.row) {
                return 1;
            }
            if (addr.column > this.column) {
                return -1;
            }
            return addr.column < this.column ? 1 : 0;
        }
        return 1;
    }

    @Override
    public final String toString() {
        // Sheet 2, row 3, column 4 prints as {2->3,4}.
        return "{" + ((int) this.sheet) + "->" + this.row + "," + this.column + '}';
    }

    @Override
    public final boolean equals(Object a) {
        if (a instanceof CellAddress) {
            CellAddress ca = (CellAddress) a;
            if (this.row == ca.row && this.column == ca.column) {
                return true;
            }
        }
        return false;
    }
}
