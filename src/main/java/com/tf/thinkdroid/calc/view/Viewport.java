/*
 * Holds the scroll and zoom state of the grid and turns it into view coordinates: rows and columns
 * below frozenRows and frozenColumns stay put, and the rest are placed by walking from firstRow
 * and firstColumn, less rowOffset and columnOffset, through the shared SheetLayout. getRowY and
 * getColumnX give positions and getRowAt and getColumnAt give hits; both add the header size and,
 * for the scrolling pane, the frozen size. scrollBy keeps each offset within its row or column. A
 * fling runs through FlingAnimation, whose advance must be called each frame and reports each step
 * to the book view as a movedBy event with the pixel delta.
 */
package com.tf.thinkdroid.calc.view;

import android.content.Context;
import android.graphics.Rect;
import android.widget.OverScroller;

import com.tf.spreadsheet.doc.CellArea;
import com.tf.thinkdroid.calcchart.util.CVMutableEvent;

/**
 * The part of the sheet that the book view shows: the zoom, the frozen rows and columns (pane 0,
 * fixed) and the first row and column of the scrolling pane (pane 1) with the pixels of them
 * scrolled out of view. The grid starts below the column header and right of the row header.
 */
public final class Viewport {

    /** Advances a fling: each step moves the view by the scroller's delta as a movedBy event. */
    public final class FlingAnimation {
        private final OverScroller scroller;
        private int lastX;
        private int lastY;
        boolean running;

        FlingAnimation(Context context) {
            scroller = new OverScroller(context);
        }

        void start(int velocityX, int velocityY) {
            // Stops a running fling first so the new one starts from a clean scroller.
            scroller.forceFinished(true);
            // The fling runs from (0, 0); lastX and lastY keep the previous position so each step
            // reports only the change.
            lastX = 0;
            lastY = 0;
            // With positions bounded by half the int range, x - lastX in advance can never
            // overflow.
            scroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2,
                    Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
            running = true;
            // Reports the first step at once instead of waiting for the next frame.
            advance();
        }

        void stop() {
            scroller.forceFinished(true);
            running = false;
        }

        /**
         * Each call moves by the distance since the previous call, so calling it more or less
         * often changes the step size but not the total.
         */
        public void advance() {
            if (!running) {
                return;
            }
            // computeScrollOffset returns false once the fling has ended; flingFinished is then
            // sent once, and with running cleared later calls return at the top.
            if (!scroller.computeScrollOffset()) {
                running = false;
                bookView.fireEvent(CVMutableEvent.obtain(bookView, "flingFinished", null, null));
                return;
            }
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            // Scroller positions 0, 35 and 60 give steps of 35 and then 25.
            int dx = x - lastX;
            int dy = y - lastY;
            lastX = x;
            lastY = y;
            bookView.fireEvent(CVMutableEvent.obtain(bookView, "movedBy", null, new java.awt.Point(dx, dy)));
        }
    }

    final BookView bookView;

    /**
     * Shared with SheetView through bookView.viewport; its zoom already includes the display
     * density.
     */
    public final SheetLayout layout = new SheetLayout();

    /**
     * The zoom without the density, as setZoom received it.
     */
    public float zoomScale = 1.0F;

    /** The first row of each pane; pane 0 is the frozen part. */
    public int firstRow;
    /**
     * Pixels of the first scrolling row hidden above the pane; scrollBy keeps this below that
     * row's height.
     */
    public int rowOffset;
    public int firstColumn;
    public int columnOffset;

    public int frozenRows;
    public int frozenColumns;

    /** The size of the headers (the grid's top-left corner) and of the whole view. */
    public int headerWidth;
    public int headerHeight;
    public int width;
    public int height;

    /**
     * The viewport's only fling animation; start reuses it.
     */
    public final FlingAnimation animPool;

    /** Pixels to a point at zoom 1. */
    public final float density;

    Viewport(BookView bookView, Context context) {
        this.bookView = bookView;
        this.density = context.getResources().getDisplayMetrics().density;
        this.animPool = new FlingAnimation(context);
    }

    public float getScale() {
        return zoomScale;
    }

    public boolean isFlinging() {
        return animPool.running;
    }

    public void fling(int velocityX, int velocityY) {
        animPool.start(velocityX, velocityY);
    }

    /** A fling from another source than the touch screen (the rear sensor). */
    public void fling(Object source, float velocityX, float velocityY) {
        fling((int) velocityX, (int) velocityY);
    }

    public int getTopScreenIndex() {
        return firstRow;
    }

    public int getLeftScreenIndex() {
        return firstColumn;
    }

    /** The height of the frozen rows in pixels. */
    public int getFrozenHeight() {
        // The frozen rows start at row 0 with no offset, so their total height is the y of row
        // frozenRows.
        return frozenRows <= 0 ? 0 : layout.getRowY(frozenRows, 0, 0);
    }

    public int getFrozenWidth() {
        return frozenColumns <= 0 ? 0 : layout.getColumnX(frozenColumns, 0, 0);
    }

    /** The y in the view of the row's top edge. */
    public int getRowY(int row) {
        if (row < frozenRows) {
            // Frozen rows never scroll.
            return headerHeight + layout.getRowY(row, 0, 0);
        }
        // Scrolling rows start below the frozen block. Example: header 20, frozen height 40,
        // firstRow 10 with rowOffset 5 puts the top of row 10 at 20 + 40 - 5 = 55.
        return headerHeight + getFrozenHeight() + layout.getRowY(row, firstRow, rowOffset);
    }

    public int getColumnX(int column) {
        if (column < frozenColumns) {
            return headerWidth + layout.getColumnX(column, 0, 0);
        }
        return headerWidth + getFrozenWidth() + layout.getColumnX(column, firstColumn, columnOffset);
    }

    /** The row at y in the view. */
    public int getRowAt(int y) {
        // A y above the grid is clamped to its top edge and walked from row 0.
        int gy = y - headerHeight;
        int fh = getFrozenHeight();
        if (gy < fh) {
            return layout.getRowAt(Math.max(gy, 0), 0, 0);
        }
        return layout.getRowAt(gy - fh, firstRow, rowOffset);
    }

    public int getColumnAt(int x) {
        int gx = x - headerWidth;
        int fw = getFrozenWidth();
        if (gx < fw) {
            return layout.getColumnAt(Math.max(gx, 0), 0, 0);
        }
        return layout.getColumnAt(gx - fw, firstColumn, columnOffset);
    }

    /** The last row that shows (at least partly). */
    public int getLastVisibleRow() {
        // height - 1 is the view's last pixel row.
        return getRowAt(height - 1);
    }

    public int getLastVisibleColumn() {
        return getColumnAt(width - 1);
    }

    /** Puts the rectangle of the cells in view coordinates (unmirrored) into rect. */
    public void toViewRect(CellArea area, Rect rect) {
        // The area's corners may come in either order; they are sorted first.
        int r1 = Math.min(area.firstRow, area.lastRow);
        int r2 = Math.max(area.firstRow, area.lastRow);
        int c1 = Math.min(area.firstCol, area.lastCol);
        int c2 = Math.max(area.firstCol, area.lastCol);
        int maxRow = layout.getMaxRow();
        int maxColumn = layout.getMaxColumn();
        // Rows and columns beyond the screen are clamped to one past the last visible one, which
        // keeps the walks short while the rectangle still reaches past the view's edge.
        int lastRow = Math.min(getLastVisibleRow() + 1, maxRow);
        int lastColumn = Math.min(getLastVisibleColumn() + 1, maxColumn);
        rect.left = getColumnX(Math.min(c1, lastColumn));
        rect.top = getRowY(Math.min(r1, lastRow));
        rect.right = getColumnX(Math.min(c2 + 1, lastColumn + 1));
        rect.bottom = getRowY(Math.min(r2 + 1, lastRow + 1));
        // An inverted result is emptied instead of returned.
        if (rect.right < rect.left || rect.bottom < rect.top) {
            rect.setEmpty();
        }
    }

    /** Moves the scrolling pane by the pixels; it stops at the sheet's first and last cells. */
    public void scrollBy(int dx, int dy) {
        // Moves the position firstRow plus rowOffset by dy: a negative total borrows whole rows
        // from above until it is no longer negative, then whole rows drop off the front while the
        // offset covers them. Example with rows of 20: firstRow 10, rowOffset 5 and dy 50 give 55,
        // rows 10 and 11 go, and the result is firstRow 12 with rowOffset 15.
        if (dy != 0) {
            int row = Math.max(firstRow, frozenRows);
            int off = rowOffset + dy;
            int maxRow = layout.getMaxRow();
            // The walk never moves back into the frozen rows; whatever is left is dropped by
            // clamping off to 0.
            while (off < 0 && row > frozenRows) {
                row--;
                off += layout.getRowHeight(row, false);
            }
            if (off < 0) {
                off = 0;
            }
            int h;
            // Hidden rows are 0 pixels high, so off >= 0 always covers them and they are skipped.
            while (row < maxRow && off >= (h = layout.getRowHeight(row, false))) {
                off -= h;
                row++;
            }
            firstRow = row;
            // At the last row the offset is dropped, so scrolling stops with that row's top at the
            // pane's top.
            rowOffset = row >= maxRow ? 0 : off;
        }
        if (dx != 0) {
            // The same walk as for rows, along the columns.
            int column = Math.max(firstColumn, frozenColumns);
            int off = columnOffset + dx;
            int maxColumn = layout.getMaxColumn();
            while (off < 0 && column > frozenColumns) {
                column--;
                off += layout.getColumnWidth(column, false);
            }
            if (off < 0) {
                off = 0;
            }
            int w;
            while (column < maxColumn && off >= (w = layout.getColumnWidth(column, false))) {
                off -= w;
                column++;
            }
            firstColumn = column;
            columnOffset = column >= maxColumn ? 0 : off;
        }
    }

    /** Scrolls so that the cell shows; with top, it becomes the top-left cell of the pane. */
    public void scrollToCell(int row, int column, boolean top) {
        if (row >= frozenRows) {
            // Jumps straight to the row when top is asked for, when it lies above the pane, or
            // when it is the pane's first row but partly hidden.
            if (top || row < firstRow || (row == firstRow && rowOffset > 0)) {
                firstRow = row;
                rowOffset = 0;
            } else {
                // at least a pixel a step: a hidden first row is 0 pixels high
                while (getRowY(row + 1) > height && firstRow < row) {
                    // Otherwise scrolls down one row at a time, by what is left of the first
                    // scrolling row, until the row's bottom edge fits in the view's height or it
                    // becomes the first row.
                    scrollBy(0, Math.max(1, layout.getRowHeight(Math.max(firstRow, frozenRows), false) - rowOffset));
                }
            }
        }
        if (column >= frozenColumns) {
            // The same rules for columns, against the view's width.
            if (top || column < firstColumn || (column == firstColumn && columnOffset > 0)) {
                firstColumn = column;
                columnOffset = 0;
            } else {
                while (getColumnX(column + 1) > width && firstColumn < column) {
                    scrollBy(Math.max(1, layout.getColumnWidth(Math.max(firstColumn, frozenColumns), false) - columnOffset), 0);
                }
            }
        }
    }

    /** Changes the zoom; the top-left cell stays. */
    public void setZoom(float zoom) {
        // layout.zoom holds the zoom times the density: zoom 1.5 on a density-2 display gives 3
        // pixels a point.
        zoomScale = zoom;
        layout.zoom = zoom * density;
        // Offsets measured at the old scale no longer fit, so they are dropped; firstRow and
        // firstColumn stay.
        rowOffset = 0;
        columnOffset = 0;
    }

}
