package com.tf.cvcalc.doc.util;

import com.tf.cvcalc.doc.CellPosition;
import com.tf.cvcalc.doc.ColumnModel;
import com.tf.cvcalc.doc.RowInfo;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SheetModel;
import com.tf.spreadsheet.doc.BlockArray;
import com.tf.spreadsheet.doc.ColumnRange;
import com.tf.spreadsheet.doc.util.UnitConverter;

import java.awt.Rectangle;

/**
 * CellBoundsUtil class helps compute the bounds of an anchored area on the sheet
 */

public final class CellBoundsUtil {

    /**
     * Anchor offsets are fractions of the anchor cell: column offsets in 1/1024 of its width, row
     * offsets in 1/256 of its height. For example, a 64-pixel column with offset 512 gives
     * 64*512>>10 = 32, and a 20-pixel row with offset 128 gives 10.
     */
    public static Rectangle getCellBounds(Sheet sheet, SheetModel model) {
        CellPosition pos = model.anchor;
        int startRow = pos.startRow;
        int startCol = pos.startCol;
        int endRow = pos.endRow;
        int endCol = pos.endCol;

        int x1 = getColumnOffset(sheet, startCol);
        int y1 = getRowOffset(sheet, startRow);

        int startColWidth = getColumnWidth(sheet, startCol, true);
        int startRowHeight = getRowHeight(sheet, startRow);

        // column offsets are in 1/1024 of the width, row offsets in 1/256 of the height
        x1 = x1 + (startColWidth * pos.startColOffset >> 10);
        y1 = y1 + (startRowHeight * pos.startRowOffset >> 8);

        int x2 = getColumnOffset(sheet, endCol);
        int y2 = getRowOffset(sheet, endRow);

        int endColWidth = getColumnWidth(sheet, endCol, true);
        int endRowHeight = getRowHeight(sheet, endRow);

        // The product is taken before the shift, so small widths keep their precision.
        x2 = x2 + (endColWidth * pos.endColOffset >> 10);
        y2 = y2 + (endRowHeight * pos.endRowOffset >> 8);

        return new Rectangle(x1, y1, x2 - x1, y2 - y1);
    }

    /**
     * Get the pixel column offset of the given column index.<br>
     * For example. If the given index is 2, this method returns width of column
     * 0,1 summation.
     * 
     * @param sheet
     *            sheet involving column.
     * @param colIdx
     *            the column index to get the offset.
     * @return the pixel offset of the given column index.
     */
    private static int getColumnOffset(Sheet sheet, int colIdx) {
        if (colIdx <= 0) {
            // non-positive indices scale the default width
            return colIdx * sheet.getColumnModel().defaultWidth;
        }

        // The offset of column n is the sum of widths of columns 0..n-1, so the last column
        // counted becomes n-1.
        colIdx -= 1;
        int nextCol = 0;

        if (colIdx < 0) {
            return 0;
        }
        if (colIdx == 0) {
            return getColumnWidth(sheet, 0, true);
        }

        short defWidth = sheet.getColumnModel().defaultWidth;

        ColumnModel cm = sheet.getColumnModel();
        int ccount = cm.getCount();

        if (colIdx > 0 && ccount != 0) {

            int col = 0;

            // skip the ranges that end before column 0.
            while (col < ccount) {
                ColumnRange range = cm.getRange(col);
                if (range.getEnd() >= 0) {
                    break;
                }
                col++;
            }

            int offset = 0;
            // Ranges are read in order, and gaps between them are filled with the default width.
            // For example, target 5 with default 64 and one range 2..3 of width 100 gives 128 +
            // 200 + 64 = 392.
            while (col < ccount && nextCol <= colIdx) {
                ColumnRange range = cm.getRange(col);
                int start = range.getStart();

                if (start > colIdx) {
                    break;
                } else if (start > nextCol) {
                    offset += defWidth * (start - nextCol);
                    nextCol = start;
                }

                int end = range.getEnd();

                // Clip the range so no column at or past the target is counted.
                if (end > colIdx) {
                    end = colIdx;
                }

                offset += getColumnInfoWidth(sheet, range, true) * ((end - nextCol) + 1);

                nextCol = end + 1;
                col++;
            }

            // calculate remained difference using default width.
            if (nextCol <= colIdx) {
                offset += defWidth * (colIdx - nextCol + 1);
            }

            return offset;
        } else {
            return defWidth * (colIdx - 0 + 1);
        }
    }

    /**
     * Get the pixel row offset of the given row index.<br>
     * For example. If the given index is 2, this method returns height of row
     * 0,1 summation.
     * 
     * @param sheet
     *            sheet involving row.
     * @param row
     *            the row index to get the offset.
     * @return the pixel offset of the given row index.
     */
    private static int getRowOffset(Sheet sheet, int row) {

        if (row <= 0) {
            // non-positive indices scale the default height
            return row * UnitConverter.toPixels(sheet.getDefaultRowHeight());
        }

        row = row - 1;

        if (row < 0) {
            return 0;
        }
        if (row == 0) {
            return getRowHeight(sheet, 0);
        }

        final int defFixedHeight = UnitConverter.toPixels(sheet.getDefaultRowHeight());

        if (row > 0) {
            // approximate calculation
            if (row > 1000) {
                int offset = 0;
                int lastPos = -1;

                BlockArray.CellIterator i = sheet.createCellIterator(0, row);
                while (i.hasNext()) {
                    int pos = i.getPosition();
                    if (pos <= row) {
                        // Rows skipped between two visited positions count at the default height.
                        int gap = pos - lastPos - 1;
                        if (gap > 0) {
                            offset += defFixedHeight * gap;
                        }
                        offset += getRowHeight(sheet, pos);
                        if (pos > lastPos) {
                            lastPos = pos;
                        }
                    } else {
                        break;
                    }
                }

                // This covers rows lastPos+1 through row.
                if (lastPos < row) {
                    offset += defFixedHeight * (row - lastPos);
                }

                return offset;
            } else {
                // accurate calculation
                int offset = 0;
                int idx = 0;
                while (idx <= row) {
                    final RowInfo rowInfo = sheet.getRowInfo(idx);
                    final int h = getRowInfoHeight(rowInfo, defFixedHeight);

                    offset += h * 1;
                    idx += 1;
                }

                return offset;
            }
        } else {
            return defFixedHeight * (row - 0 + 1);
        }
    }

    /**
     * Get width of the column at the given index for the given sheet.<br>
     * The width to be returned reflect the wide mode, if the given sheet enabled.
     * 
     * @param sheet
     *            sheet involving column.
     * @param idx
     *            the column index to get the width.
     * @param excludeHiddenWidth
     *            whether the hidden column must be calculated as zero or not.
     * @return the width of the column at the given index for the given sheet.
     */
    private static int getColumnWidth(Sheet sheet, int idx, boolean excludeHiddenWidth) {
        return getColumnInfoWidth(sheet, sheet.getColumnModel().findRange(idx), excludeHiddenWidth);
    }

    /**
     * Hidden ranges count as zero only when excludeHiddenWidth is true, and every caller here
     * passes true. Wide mode doubles the result.
     */
    private static int getColumnInfoWidth(Sheet sheet, ColumnRange range, boolean excludeHiddenWidth) {
        int w = -1;
        if (range == null) {
            w = sheet.getColumnModel().defaultWidth;
        } else {
            if (range.isHidden() && excludeHiddenWidth) {
                w = 0;
            } else {
                w = range.getWidth();
            }
        }

        if (sheet.isWideMode()) {
            w <<= 1;
        }

        return w;
    }

    /**
     * Get the height of the row at the given index for the given sheet.
     * 
     * @param sheet
     *            sheet involving row.
     * @param rowIdx
     *            the row index to get the height.
     * @return the height of the row at the given index for the given sheet.
     */
    private static int getRowHeight(Sheet sheet, int rowIdx) {
        return getRowInfoHeight(sheet.getRowInfo(rowIdx), UnitConverter.toPixels(sheet
                .getDefaultRowHeight()));
    }

    /**
     * A null RowInfo means the row has the default height, and a hidden row is zero high.
     */
    private static int getRowInfoHeight(RowInfo rowInfo, int defFixedHeight) {
        if (rowInfo != null) {
            if (rowInfo.isHidden()) {
                return 0;
            } else {
                return UnitConverter.toPixels(rowInfo.getHeight());
            }
        } else {
            return defFixedHeight;
        }
    }
}
