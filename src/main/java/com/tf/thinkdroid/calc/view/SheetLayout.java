/*
 * Converts between sheet indices and pixel positions at the layout's zoom: widths and heights come
 * from the Sheet, and the walks add or subtract them one index at a time from a pane's start. The
 * fields sheet and zoom must be set, by the constructor or by set, before any other call, since
 * every method reads the sheet's document for its bounds. Viewport owns one instance and writes
 * its zoom directly when the view zooms.
 */
package com.tf.thinkdroid.calc.view;

import com.tf.cvcalc.doc.Sheet;

/**
 * The sizes of a sheet's rows and columns in pixels at a scale (the zoom times the display
 * density; at 1, a point is a pixel), and the walks from a pane's first row or column to a
 * position and back. Hidden rows and columns are 0 pixels.
 */
public class SheetLayout {

    /**
     * Read on every call; while it is null, every size or walk throws a NullPointerException.
     */
    public Sheet sheet;

    /**
     * Pixels per point; Viewport stores its zoom times the display density here, so a zoom of 2 on
     * a density of 1.5 gives 3.
     */
    public float zoom = 1.0F;

    public SheetLayout() {
    }

    public SheetLayout(Sheet sheet, float zoom) {
        this.sheet = sheet;
        this.zoom = zoom;
    }

    public final void set(Sheet sheet, float zoom) {
        this.sheet = sheet;
        this.zoom = zoom;
    }

    public int getMaxRow() {
        return sheet.getDocument().getMaxRow();
    }

    public int getMaxColumn() {
        return sheet.getDocument().getMaxCol();
    }

    /** The width of the column in pixels at the zoom; 0 when hidden. */
    public int getColumnWidth(int column, boolean ignoreHidden) {
        // Indices outside 0..getMaxColumn() count as 0 pixels, so a walk past either end adds
        // nothing.
        if (column < 0 || column > getMaxColumn()) {
            return 0;
        }
        // With ignoreHidden set, a hidden column still reports its stored width.
        if (!ignoreHidden && sheet.isColumnHidden(column)) {
            return 0;
        }
        // The sheet's width over the one-column range [column, column + 1) at the zoom, rounded to
        // whole pixels; a sum of rounded widths can differ from the rounded total by up to half a
        // pixel a column.
        return Math.round(sheet.getColumnsWidth(column, column + 1, zoom));
    }

    /** The height of the row in pixels at the zoom; 0 when hidden. */
    public int getRowHeight(int row, boolean ignoreHidden) {
        if (row < 0 || row > getMaxRow()) {
            return 0;
        }
        if (sheet.isRowHidden(row)) {
            return 0;
        }
        // twips: 20 to the point
        return Math.round(sheet.getRowHeight(row) / 20.0F * zoom);
    }

    /**
     * The x of the column's left edge, counted from the left edge of startColumn (a pane that
     * starts there, scrolled by offset).
     */
    public int getColumnX(int column, int startColumn, int offset) {
        // Starts at -offset because offset pixels of startColumn are scrolled out of view; columns
        // left of startColumn give negative x. Example: widths 64 and 80 with offset 10 put column
        // startColumn + 2 at -10 + 64 + 80 = 134.
        int x = -offset;
        if (column >= startColumn) {
            for (int c = startColumn; c < column; c++) {
                x += getColumnWidth(c, false);
            }
        } else {
            for (int c = column; c < startColumn; c++) {
                x -= getColumnWidth(c, false);
            }
        }
        return x;
    }

    /** The y of the row's top edge, counted from the top edge of startRow (scrolled by offset). */
    public int getRowY(int row, int startRow, int offset) {
        int y = -offset;
        if (row >= startRow) {
            for (int r = startRow; r < row; r++) {
                y += getRowHeight(r, false);
            }
        } else {
            for (int r = row; r < startRow; r++) {
                y -= getRowHeight(r, false);
            }
        }
        return y;
    }

    /** The column at x, counted from the left edge of startColumn (scrolled by offset). */
    public int getColumnAt(int x, int startColumn, int offset) {
        // Walks right from startColumn to the column that covers x; an x left of the pane gives
        // startColumn and an x past the end gives getMaxColumn(). Example with offset 10 and
        // widths 64, 80: x 50 hits startColumn (54 > 50), x 60 hits startColumn + 1. Hidden
        // columns are 0 pixels wide, so they never match.
        int pos = -offset;
        int max = getMaxColumn();
        int c = startColumn;
        while (c < max) {
            int w = getColumnWidth(c, false);
            if (pos + w > x) {
                break;
            }
            pos += w;
            c++;
        }
        return c;
    }

    /** The row at y, counted from the top edge of startRow (scrolled by offset). */
    public int getRowAt(int y, int startRow, int offset) {
        // The same walk down the rows; a hidden row never matches, so y lands on the next shown
        // row.
        int pos = -offset;
        int max = getMaxRow();
        int r = startRow;
        while (r < max) {
            int h = getRowHeight(r, false);
            if (pos + h > y) {
                break;
            }
            pos += h;
            r++;
        }
        return r;
    }

    /** The x of the column's left edge from the left edge of column from. */
    public int getColumnX(int from, int column) {
        // Note the argument order: the start comes first here and second in the three-argument
        // form.
        return getColumnX(column, from, 0);
    }

    /** The y of the row's top edge from the top edge of row from. */
    public int getRowY(int from, int row) {
        return getRowY(row, from, 0);
    }
}
