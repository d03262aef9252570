/*
 * Carries the inputs of one pane's paint. A caller fills the fields, then setVisibleArea turns the
 * layout, the first row and column and the scroll offsets into the row and column spans that the
 * painter walks.
 */
package com.tf.thinkdroid.calc.view;

import android.graphics.Color;
import android.graphics.Paint;

import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.Sheet;
import com.tf.spreadsheet.doc.format.ColorTable;
import com.tf.thinkdroid.calc.view.data.ColumnSpanList;
import com.tf.thinkdroid.calc.view.data.RowSpanList;

/**
 * What one pane of a sheet is painted with: the visible rows and columns with their sizes, the
 * first of them and the pixels of them scrolled out of view, the colours and the layout.
 */
public final class DrawRequest {

    public Workbook document;
    public Sheet sheet;
    public ColorTable colorTable;
    public LayoutMetrics layout;
    public Object formatContext;

    public final RowSpanList rowSpans = new RowSpanList();
    public final ColumnSpanList columnSpans = new ColumnSpanList();

    public int firstRow;
    public int firstColumn;
    public int scrollX;
    public int scrollY;

    /** Bit 1: the pane is right of frozen columns; bit 2: below frozen rows. */
    public int freezeFlags;

    public boolean showGrid = true;

    /** The colour of the cells without a fill, and of the lines that flowing text covers. */
    public int fillColor = Color.WHITE;
    public int backgroundColor = Color.WHITE;

    public Paint gridPaint;

    /**
     * Fills the spans of the rows and columns that show in a pane of the size, from its first row
     * and column on (scrolled by scrollX, scrollY). One more row and column than fit are added
     * when extra is set (printing draws the closing border lines from them).
     */
    public void setVisibleArea(int width, int height, boolean extra) {
        rowSpans.clear();
        columnSpans.clear();
        LayoutMetrics lm = layout;
        int maxRow = lm.getMaxRow();
        int maxColumn = lm.getMaxColumn();
        // y starts at minus the pixels scrolled out of view, so a row that is only partly visible
        // is still added, and rows stop once the height is filled or the last row is passed.
        // Example: scrollY 5, height 40 and rows of 20 add rows starting at -5, 15 and 35.
        int y = -scrollY;
        int row = firstRow;
        while (row <= maxRow && y < height) {
            int h = lm.getRowHeight(row, false);
            rowSpans.add(row, h);
            y += h;
            row++;
        }
        // count is lowered right after the add, so the extra row is not counted among the visible
        // ones.
        if (extra && row <= maxRow + 1) {
            rowSpans.add(row, lm.getRowHeight(row, false));
            rowSpans.count--;
        }
        // Columns are gathered the same way as rows, using scrollX and the pane width.
        int x = -scrollX;
        int column = firstColumn;
        while (column <= maxColumn && x < width) {
            int w = lm.getColumnWidth(column, false);
            columnSpans.add(column, w);
            x += w;
            column++;
        }
        if (extra && column <= maxColumn + 1) {
            columnSpans.add(column, lm.getColumnWidth(column, false));
            columnSpans.count--;
        }
    }
}
