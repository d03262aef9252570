/*
 * Holds the border lines of the visible cells for one paint in parallel arrays, indexed from
 * firstRow and firstColumn. reset must come first: it sizes and clears the block. addFormat, the
 * put and clear calls and markOverflow then write edges, with addEdge choosing which of two
 * competing styles wins, and the getters read the edges back when the borders are drawn. A set
 * flag per edge separates a line written by a format or a put from the default grid line, and
 * later writers use it to decide whether to override. spans holds BorderSpan entries for merged
 * areas, and reset empties it.
 */
package com.tf.thinkdroid.calc.view;

import com.tf.cvcalc.doc.DocUtil;
import com.tf.spreadsheet.doc.format.CellFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * The border styles of the visible block of cells, filled while a paint goes through the rows and
 * merged areas and read when the borders are drawn. Each cell keeps its top and left line; its
 * bottom and right lines are the next row's top and the next column's left, so the block reaches
 * one row and one column past the last visible ones. Style 0 is a plain grid line and -1 no line
 * at all; an edge that no format has set reads -2 as its override style.
 */
final class BorderMatrix {

    /** A diagonal border of a merged area, drawn across the whole area. */
    static final class BorderSpan {
        int left;
        int right;
        int top;
        int bottom;
        byte style;
        byte color;
        boolean diagonalUp;
        boolean diagonalDown;

        /**
         * Bit value 1 of diagGrbit marks the down diagonal and bit value 2 the up one, so a
         * diagGrbit of 3 draws both. The area's bounds are kept as given.
         */
        static BorderSpan create(int left, int right, int top, int bottom, CellFormat format) {
            BorderSpan span = new BorderSpan();
            span.left = left;
            span.right = right;
            span.top = top;
            span.bottom = bottom;
            span.style = format.diagBorderStyle;
            span.color = format.diagBorderColor;
            span.diagonalDown = (format.diagGrbit & 1) != 0;
            span.diagonalUp = (format.diagGrbit & 2) != 0;
            return span;
        }
    }

    /**
     * Sheet row and column of index 0 in every array; an array index is a sheet position minus
     * these.
     */
    int firstRow;
    int firstColumn;
    /**
     * Rows and columns in use, including the extra one past the visible block; the arrays
     * themselves may be larger, left over from an earlier, bigger reset.
     */
    private int rows;
    private int columns;

    byte[][] topStyles;
    byte[][] topColors;
    byte[][] leftStyles;
    byte[][] leftColors;
    byte[][] diagonalStyles;
    byte[][] diagonalColors;
    boolean[][] diagonalUp;
    boolean[][] diagonalDown;
    /**
     * True once a format, a put or a clear call wrote the edge; getOverrideTopStyle and
     * getOverrideLeftStyle read -2 wherever this is false.
     */
    private boolean[][] topSet;
    private boolean[][] leftSet;

    final List<BorderSpan> spans = new ArrayList<BorderSpan>();

    BorderMatrix() {
        // Allocates 2 by 2 arrays, so topStyles[0] exists whenever a later reset checks the
        // arrays' width.
        reset(0, 0, 0, 0);
    }

    /** Makes the block cover the rows and columns given (inclusive), all edges plain grid lines. */
    void reset(int firstRow, int lastRow, int firstColumn, int lastColumn) {
        this.firstRow = firstRow;
        this.firstColumn = firstColumn;
        // Example: rows 10 to 14 give r = 6, and the sixth row holds the bottom lines of row 14.
        int r = lastRow - firstRow + 2;
        int c = lastColumn - firstColumn + 2;
        // Arrays only grow: each dimension takes the larger of the old and new size, so a block
        // that is wider but shorter keeps the old row count.
        if (topStyles == null || topStyles.length < r || topStyles[0].length < c) {
            int ar = Math.max(r, topStyles == null ? 0 : topStyles.length);
            int ac = Math.max(c, topStyles == null ? 0 : topStyles[0].length);
            topStyles = new byte[ar][ac];
            topColors = new byte[ar][ac];
            leftStyles = new byte[ar][ac];
            leftColors = new byte[ar][ac];
            diagonalStyles = new byte[ar][ac];
            diagonalColors = new byte[ar][ac];
            diagonalUp = new boolean[ar][ac];
            diagonalDown = new boolean[ar][ac];
            topSet = new boolean[ar][ac];
            leftSet = new boolean[ar][ac];
        } else {
            // When the arrays are reused, only the r by c corner is cleared; cells beyond it keep
            // stale values, but contains and the set methods keep every write within rows and
            // columns.
            for (int i = 0; i < r; i++) {
                java.util.Arrays.fill(topStyles[i], 0, c, (byte) 0);
                java.util.Arrays.fill(topColors[i], 0, c, (byte) 0);
                java.util.Arrays.fill(leftStyles[i], 0, c, (byte) 0);
                java.util.Arrays.fill(leftColors[i], 0, c, (byte) 0);
                java.util.Arrays.fill(diagonalStyles[i], 0, c, (byte) 0);
                java.util.Arrays.fill(diagonalColors[i], 0, c, (byte) 0);
                java.util.Arrays.fill(diagonalUp[i], 0, c, false);
                java.util.Arrays.fill(diagonalDown[i], 0, c, false);
                java.util.Arrays.fill(topSet[i], 0, c, false);
                java.util.Arrays.fill(leftSet[i], 0, c, false);
            }
        }
        rows = r;
        columns = c;
        // Because spans is emptied here, merged-area diagonals must be added after reset.
        spans.clear();
    }

    /**
     * The extra row and column count as inside, so an edge there can still be written and read.
     */
    boolean contains(int row, int column) {
        int x = row - firstRow;
        int y = column - firstColumn;
        return x >= 0 && y >= 0 && x < rows && y < columns;
    }

    /**
     * Takes block-relative indexes with no bounds check; callers must stay below rows and columns.
     */
    byte getTopStyle(int x, int y) {
        return topStyles[x][y];
    }

    byte getLeftStyle(int x, int y) {
        return leftStyles[x][y];
    }

    /** The top style that a format set at the index, or -2 when none did. */
    byte getOverrideTopStyle(int x, int y) {
        return topSet[x][y] ? topStyles[x][y] : -2;
    }

    byte getOverrideLeftStyle(int x, int y) {
        return leftSet[x][y] ? leftStyles[x][y] : -2;
    }

    void setTopAt(int x, int y, byte style, byte color) {
        // Only upper bounds are checked; every caller in this class derives x and y from a
        // position that passed contains, so they are never negative.
        if (x < rows && y < columns) {
            topStyles[x][y] = style;
            topColors[x][y] = color;
            topSet[x][y] = true;
        }
    }

    void setLeftAt(int x, int y, byte style, byte color) {
        if (x < rows && y < columns) {
            leftStyles[x][y] = style;
            leftColors[x][y] = color;
            leftSet[x][y] = true;
        }
    }

    /** Fills out with the top line of the cell (style, colour); outside the block a grid line. */
    byte[] getTopBorder(int row, int column, byte[] out) {
        // out must hold at least two bytes and is returned, so a caller can reuse one buffer; a
        // position outside the block reads as a plain grid line with colour 0.
        if (contains(row, column)) {
            out[0] = topStyles[row - firstRow][column - firstColumn];
            out[1] = topColors[row - firstRow][column - firstColumn];
        } else {
            out[0] = 0;
            out[1] = 0;
        }
        return out;
    }

    byte[] getLeftBorder(int row, int column, byte[] out) {
        if (contains(row, column)) {
            out[0] = leftStyles[row - firstRow][column - firstColumn];
            out[1] = leftColors[row - firstRow][column - firstColumn];
        } else {
            out[0] = 0;
            out[1] = 0;
        }
        return out;
    }

    void putTopBorder(int row, int column, byte style, byte color) {
        if (contains(row, column)) {
            setTopAt(row - firstRow, column - firstColumn, style, color);
        }
    }

    void putLeftBorder(int row, int column, byte style, byte color) {
        if (contains(row, column)) {
            setLeftAt(row - firstRow, column - firstColumn, style, color);
        }
    }

    /** An interior edge of a merged area: no line. */
    void clearTopBorder(int row, int column) {
        // Writes style -1 with the set flag on, so a styled edge added later by addEdge still
        // replaces it.
        putTopBorder(row, column, (byte) -1, (byte) 0);
    }

    void clearLeftBorder(int row, int column) {
        putLeftBorder(row, column, (byte) -1, (byte) 0);
    }

    /**
     * Adds the borders of a cell's format. A styled edge replaces what is there unless that
     * outranks it; with filled set (the cell's background was painted) the grid lines around the
     * cell are removed, as the fill covers them.
     */
    void addFormat(int row, int column, CellFormat format, boolean filled) {
        if (!contains(row, column)) {
            return;
        }
        int x = row - firstRow;
        int y = column - firstColumn;
        // The cell's own top and left go into its slot; its bottom and right go into the slots
        // below it and to its right.
        addEdge(true, x, y, format.topBorderStyle, format.topBorderColor, filled);
        addEdge(false, x, y, format.leftBorderStyle, format.leftBorderColor, filled);
        // The guard skips only a cell on the extra row itself; a cell on the last visible row
        // writes its bottom into the extra row.
        if (x + 1 < rows) {
            addEdge(true, x + 1, y, format.bottomBorderStyle, format.bottomBorderColor, filled);
        }
        if (y + 1 < columns) {
            addEdge(false, x, y + 1, format.rightBorderStyle, format.rightBorderColor, filled);
        }
        // A diagonal is stored only when a direction bit is set and the style is not 0; otherwise
        // the slot keeps its earlier diagonal values.
        if (format.diagGrbit != 0 && format.diagBorderStyle != 0) {
            diagonalStyles[x][y] = format.diagBorderStyle;
            diagonalColors[x][y] = format.diagBorderColor;
            diagonalDown[x][y] = (format.diagGrbit & 1) != 0;
            diagonalUp[x][y] = (format.diagGrbit & 2) != 0;
        }
    }

    private void addEdge(boolean top, int x, int y, byte style, byte color, boolean filled) {
        byte current = top ? getOverrideTopStyle(x, y) : getOverrideLeftStyle(x, y);
        // Style 0 means the format draws no line on this edge, so it only matters for a filled
        // cell: that cell's grid line is hidden when no styled line is on the edge yet.
        if (style == 0) {
            // For example, a filled cell keeps a styled top line that the row above already wrote,
            // while an unset top edge (-2) becomes -1.
            if (filled && (current == -2 || current == 0 || current == -1)) {
                if (top) {
                    setTopAt(x, y, (byte) -1, (byte) 0);
                } else {
                    setLeftAt(x, y, (byte) -1, (byte) 0);
                }
            }
            return;
        }
        // A styled edge wins over an unset edge or a hidden one (-1). Against another style
        // DocUtil.outranks decides, and when it returns false the line already there stays.
        if (current == -2 || current == -1 || DocUtil.outranks(style, current)) {
            if (top) {
                setTopAt(x, y, style, color);
            } else {
                setLeftAt(x, y, style, color);
            }
        }
    }

    /**
     * Text of a cell flows over the cell at the index: its left and/or right grid line is hidden.
     * Styled borders stay.
     */
    void markOverflow(int row, int column, boolean left, boolean right) {
        if (!contains(row, column)) {
            return;
        }
        int x = row - firstRow;
        int y = column - firstColumn;
        // Only a plain grid line (0) is hidden, so styled borders survive. leftSet is not changed,
        // so getOverrideLeftStyle still reads -2 for an edge no format set.
        if (left && leftStyles[x][y] == 0) {
            leftStyles[x][y] = -1;
        }
        // The right grid line is the next column's left edge; the guard keeps that index inside
        // the block.
        if (right && y + 1 < columns && leftStyles[x][y + 1] == 0) {
            leftStyles[x][y + 1] = -1;
        }
    }
}
