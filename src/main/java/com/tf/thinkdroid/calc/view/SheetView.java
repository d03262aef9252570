/*
 * Feeds the row header with the rows on screen and their positions, reading everything from the
 * BookView's Viewport instead of keeping its own scroll state. update copies the sheet, zoom and
 * pane starts from the book view and must run before the other methods, which dereference
 * bookView; isBusy tells whether it has. getRowIndexAt and getRowTop convert between the header's
 * coordinates, whose 0 is the column header's bottom, and the viewport's. getResizeRowAt builds on
 * both for drag-resizing, and getRowData lists the frozen rows and then the scrolling ones until
 * the header's height is filled.
 */
package com.tf.thinkdroid.calc.view;

import android.content.Context;
import android.view.View;

import com.tf.cvcalc.doc.Sheet;
import com.tf.thinkdroid.calc.view.data.RowDataList;
import com.tf.thinkdroid.calcchart.view.data.pane.RowOffsets;

/**
 * The sheet as the headers see it: its rows and their positions below the column header, read
 * from the book view's viewport. Pane 0 is the frozen rows, pane 1 the scrolling ones.
 */
public class SheetView extends View {

    /** How close (in pixels) to a row's bottom edge a press starts resizing it. */
    private static final int RESIZE_SLOP = 12;

    public BookView bookView;

    public Sheet sheet;

    public float zoom = 1.0F;

    public float density;

    /** Rows up to this index are never resized by a press inside them; -1 for none. */
    public int resizeThreshold = -1;

    public boolean frozenRows;

    public int frozenRowCount;

    /**
     * One per pane, filled by update: [0] starts at row 0 unscrolled, [1] at the first scrolling
     * row with the viewport's offset.
     */
    public final RowOffsets[] rowOffsets = new RowOffsets[] { new RowOffsets(), new RowOffsets() };

    public SheetView(Context context) {
        super(context);
        // Pixels per dp; scales RESIZE_SLOP so the grab zone has the same physical size on every
        // screen.
        density = context.getResources().getDisplayMetrics().density;
    }

    /** Takes the sheet, zoom and scroll state of the book view. */
    public final void update(BookView bookView) {
        this.bookView = bookView;
        this.sheet = bookView.sheet;
        Viewport vp = bookView.viewport;
        this.zoom = vp.layout.zoom;
        this.frozenRowCount = vp.frozenRows;
        this.frozenRows = vp.frozenRows > 0;
        rowOffsets[0].startRow = 0;
        rowOffsets[0].offset = 0;
        // The scrolling pane never starts inside the frozen rows, even when firstRow is smaller.
        rowOffsets[1].startRow = Math.max(vp.firstRow, vp.frozenRows);
        rowOffsets[1].offset = vp.rowOffset;
    }

    public boolean isBusy() {
        return bookView == null || sheet == null;
    }

    public final int getRowHeight(int row, boolean ignoreHidden) {
        return bookView.viewport.layout.getRowHeight(row, ignoreHidden);
    }

    /** The row at y of the header (its top is the column header's bottom). */
    public final int getRowIndexAt(int axis, int y) {
        Viewport vp = bookView.viewport;
        // Header y 0 is view y headerHeight.
        return vp.getRowAt(y + vp.headerHeight);
    }

    /** The top of the row in the header's coordinates. */
    public final int getRowTop(int row) {
        Viewport vp = bookView.viewport;
        return vp.getRowY(row) - vp.headerHeight;
    }

    public final int getRowPosition(int row, int startRow, int offset) {
        return bookView.viewport.layout.getRowY(row, startRow, offset);
    }

    /** The row whose bottom edge is near y, or -1. */
    public final int getResizeRowAt(int axis, int y) {
        int row = getRowIndexAt(axis, y);
        // At density 2 the zone reaches 24 pixels on each side of an edge.
        int slop = (int) (RESIZE_SLOP * density);
        // Tries the hit row's bottom edge first, then its top edge, which is the previous row's
        // bottom. Example with a slop of 24: a y 5 pixels below the top of row 7 returns 6, and a
        // y 10 pixels above the top of row 8 returns 7.
        int bottom = getRowTop(row + 1);
        if (Math.abs(bottom - y) <= slop) {
            return row;
        }
        int top = getRowTop(row);
        // Row 0's top edge borders the column header, so it resizes nothing.
        if (row > 0 && Math.abs(y - top) <= slop) {
            return row - 1;
        }
        return -1;
    }

    public final int getVisibleRowCount() {
        Viewport vp = bookView.viewport;
        // The frozen rows plus the scrolling rows from the pane's first row to the last visible
        // one; never less than 1.
        return Math.max(1, vp.getLastVisibleRow() - Math.max(vp.firstRow, vp.frozenRows) + 1 + vp.frozenRows);
    }

    /**
     * The rows that show in a header of the height: the frozen ones, then the scrolling pane's;
     * offsets gets the pane's first row and the pixels of it scrolled out of view.
     */
    public final RowDataList getRowData(int axis, int height, RowOffsets offsets) {
        if (isBusy()) {
            return null;
        }
        Viewport vp = bookView.viewport;
        RowDataList list = new RowDataList();
        int y = 0;
        // The frozen rows stop early once they fill the height.
        for (int r = 0; r < vp.frozenRows && y < height; r++) {
            int h = getRowHeight(r, false);
            list.add(r, h);
            y += h;
        }
        int row = Math.max(vp.firstRow, vp.frozenRows);
        int offset = vp.rowOffset;
        // Starting the scrolling rows above their visible top by the hidden pixels makes the loop
        // end where the header's bottom actually is.
        y -= offset;
        int max = vp.layout.getMaxRow();
        // Stops after the sheet's last row or once a row reaches past the height; that last row is
        // listed too, partly shown.
        while (row <= max && y < height) {
            int h = getRowHeight(row, false);
            list.add(row, h);
            y += h;
            row++;
        }
        // offsets may be null when the caller needs only the list.
        if (offsets != null) {
            offsets.startRow = Math.max(vp.firstRow, vp.frozenRows);
            offsets.offset = offset;
        }
        return list;
    }
}
