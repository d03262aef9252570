/*
 * Static helpers for the calc viewer. One group works out the format a cell draws with: it takes
 * the cell's own format, falls back to the row and then the column, and can layer
 * conditional-format rules on top. Others turn a column index into its letter name, split text at
 * line breaks, and build a shape anchor at a pixel distance beside a cell range. The rest merge
 * overlapping cell areas, create a modal progress dialog, and find the rightmost column used by
 * cells or shapes. The class holds no state, but getCellFormatWithConditional adds new entries to
 * the workbook's format tables.
 */
package com.tf.thinkdroid.calc.util;

import android.app.ProgressDialog;

import com.tf.cvcalc.doc.CellAnchor;
import com.tf.cvcalc.doc.Row;
import com.tf.cvcalc.doc.ShapeModel;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.FormattingRule;
import com.tf.cvcalc.doc.ConditionalRule;
import com.tf.cvcalc.doc.ConditionalFormats;
import com.tf.spreadsheet.doc.ColumnWidthTable;
import com.tf.drawing.ShapeBounds;
import com.tf.drawing.DrawingObject;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.SheetRefTable;
import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.CellRef;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.format.CellFormatTable;
import com.tf.spreadsheet.doc.format.DifferentialCellFormat;
import com.tf.spreadsheet.doc.ColumnRange;
import com.tf.spreadsheet.doc.format.CellFormat;
import com.tf.spreadsheet.doc.format.ColumnFormat;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calc.view.BookView;
import com.tf.thinkdroid.calc.view.DrawRequest;
import com.tf.thinkdroid.calc.view.SheetLayout;
import com.tf.thinkdroid.calc.viewer.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Helper methods for calc sheets, cells and shapes.
 */
public final class CalcUtil {
    
    /** Whether the cell holds nothing to show (no cell, or a blank one). */
    public static boolean isBlank(Cell cell) {
        return cell == null || cell.isEmpty();
    }

    /**
     * Row count to lay out: the larger of the sheet's maximum row count and its current row count.
     */
    public static int getMaxDimension(Sheet sheet) {
        return Math.max(sheet.getMaxRowCount(), sheet.getRowCount());
    }
    
    /**
     * Column counterpart of getMaxDimension: the larger of the maximum and current column counts.
     */
    public static int getMaxExtent(Sheet sheet) {
        return Math.max(sheet.getMaxColumnCount(), sheet.getColumnCount());
    }
    
    /** Checks if the cell's style index is unset (-1) or 0. */
    public static boolean isNoneIndex(Cell cell) {
    	short idx = cell.getFormatIndex();
        return idx == -1 || idx == 0;
    }

    /**
     * Only value cells qualify. The format's flags are split into two bit fields by masks. One
     * value of the first field rules the cell out before borders are checked; otherwise a border
     * or one of the listed field values is enough.
     */
    public static boolean needsFormatDraw(Cell cell, CellFormat curFormat) {
    	if (!cell.isValueCell()) {
    		return false;
    	}
    	
		int type = curFormat.flags & 0x3f800000;
		int flagMask = curFormat.flags & 0x780000;
		if (type == 67108864) {
			return false;
		}
        return curFormat.hasBorder()
											|| type == 134217728
											|| type == 536870912
											|| flagMask == 2097152
											|| flagMask == 4194304;
    }
    
    /**
     * Format precedence runs cell, then row default, then column range. A cell with index 0 in a
     * row that has no format, inside a column range with index 5, draws with format 5. Outside any
     * column range it falls to format 0.
     */
    public static CellFormat getCellFormat(Cell cell, Sheet sheet, Row defaultFormat, ColumnWidthTable columns, int columnIndex) {
        short formatIndex = sheet.getCellFormatIndex(cell);
        if (formatIndex == 0) {
        	if (defaultFormat.hasFormat()) {
        		formatIndex = defaultFormat.getFormatIndex();
        	} else {
        		ColumnRange columnRange = columns.findRange(columnIndex);
        		if (columnRange == null) {
        			formatIndex = 0;
        		} else {
        			formatIndex = columnRange.getFormatIndex();
        		}
        	}
        }
        
        return sheet.getCellFormat(formatIndex);
    }

    /**
     * Starts from the base index that the sheet resolves for the cell, row and column. Rules from
     * every conditional range that includes the cell are gathered and sorted. Each enabled rule
     * that matches applies its differential format onto private copies of the base format and its
     * font entry. The copies are stored as new workbook entries, and their index is looked up in
     * the factory. If no rule applies, the base format is returned unchanged.
     */
    public static CellFormat getCellFormatWithConditional(Cell cell, Sheet sheet, Row rowFormat, ColumnRange columnRange, int row, int col, DrawRequest gridRange, CellFormatTable factory) {
    	short formatAtr = sheet.resolveFormatIndex(rowFormat, columnRange, cell);

    	ConditionalFormats conditionalFormat = sheet.conditionalFormats;
    	com.tf.cvcalc.doc.Workbook book = sheet.getWorkbook();
        int sheetIndex = gridRange.sheet.getIndex();

        short resultFormat = formatAtr;

        // The area and range tests take the column first and the row second.
        int cellX = col;
        int cellY = row;

        CellFormat cfmt = null;
        ColumnFormat cfm = null;
        
        // A cell outside the area, or a sheet with no ranges, skips all rule work and keeps its
        // base format.
        if (conditionalFormat.area != null && conditionalFormat.area.contains(cellX, cellY) && conditionalFormat.ranges != null) {
           ArrayList rules = null;
           for (int j = 0; j < conditionalFormat.ranges.size(); j++) {
              if (conditionalFormat.ranges.get(j).includes(cellX, cellY)) {
                 if (rules == null) {
                    rules = new ArrayList();
                 }
                 // A cell covered by several ranges collects the rules of each of them into the
                 // same list.
                 conditionalFormat.collectRules(j, rules, conditionalFormat.ruleStore);
              }
           }

           if (rules != null) {
              rules.trimToSize();
              if (rules.size() > 1) { // don't need to sort single rule
                 Collections.sort(rules, conditionalFormat.ruleComparator);
              }
              
              // The context is reset once per cell, before any rule runs, so rule state from an
              // earlier cell is not carried over.
              conditionalFormat.evaluationContext.reset();
              
              for (int i = 0, size = rules.size(); i < size; i++) {
                 ConditionalRule rule = (ConditionalRule) rules.get(i);
                 if (rule.isEnabled() && rule.matches(book, sheetIndex, cellX, cellY)) {
                    FormattingRule formatRule = (FormattingRule) rule;
                    // A rule with a negative format index changes nothing, but its stop-if-true
                    // flag is still honoured below.
                    if (formatRule.formatIndex >= 0) {
                        DifferentialCellFormat factoryCF = (DifferentialCellFormat) book.dxfTable.get(formatRule.formatIndex);

                        // The clones are made on the first applying rule only, so later rules add
                        // onto the same copies and the shared base entries stay untouched.
                        if (cfmt == null) {
                           cfmt = (CellFormat) book.cellFormats.get(formatAtr).clone();
                           cfm =  (ColumnFormat) book.formatTable.get(cfmt.fontIndex).clone();
                        }

                        factoryCF.applyTo(cfmt, cfm, conditionalFormat.evaluationContext);
                     }

                    // Sorting happens before this loop, so stopIfTrue ends evaluation at the first
                    // matching rule in comparator order.
                    if (rule.stopIfTrue()) {
                       break;
                    }
                 }
              }
           }

           if (cfmt != null) {
              // When the result has fill pattern 1 and pattern colour 57, the two colours trade
              // places: patternColor takes the old fill colour and fillColor becomes 57.
              if (cfmt.fillPattern == 1 &&
                  cfmt.patternColor == 57) {
                 
                 cfmt.patternColor = cfmt.fillColor;
                 cfmt.fillColor = 57;
              }
              
              // The font copy goes in first so the cell format can refer to its new index. Both
              // table indexes are narrowed to short.
              cfmt.fontIndex = (short) book.formatTable.add(cfm);
              int newFormatAtr = book.cellFormats.add(cfmt);
              resultFormat = (short) newFormatAtr;
           }
        }
        // ----- 현재 시트에서 조건부 서식 처리 : end -----
        
        return (CellFormat) factory.get(resultFormat != formatAtr ? resultFormat : formatAtr);
    }
    
	/**
	 * One letter for 0 to 25, two letters for 26 to 701, and three letters from 702 up. Three
	 * letters reach index 18277, which is ZZZ.
	 */
	public static String toColumnName(int index) {
		if (index < 26) {
			return String.valueOf((char) ('A' + index));
		} else {
			final int start;
			char[] column;
			// 26 one-letter names plus 676 two-letter names
			if (index < 702) {
				start = index - 26;
				column = new char[2];
			} else {
				start = index - 702;
				column = new char[3];
			}

			// Base-26 digits are written from the right. For index 27, start is 1: the last slot
			// gets 'B', count drops to 0, and the first slot gets 'A', giving "AB".
			int count = start;
			for (int j = column.length - 1; j >= 0; j--) {
				column[j] = (char) ('A' + count % 26);
				count /= 26;
			}

			return new String(column);
		}
	}
	
	/**
	 * Splits only at '\n'. Empty pieces are kept, so "a\n\nb" gives {"a", "", "b"} and a trailing
	 * newline gives a trailing "".
	 */
	public static String[] splitLines(String str, char delimiter) {
		int b = str.indexOf('\n');
		if (b < 0) {
			return new String[]{str};
		}
		// A first pass counts the newlines so the array can be sized exactly: n newlines give n +
		// 1 pieces.
		int delimeterCnt = 0;
		while (b >= 0) {
			++delimeterCnt;
			b = str.indexOf('\n', b + 1);
		}
		
		String[] ret = new String[delimeterCnt + 1];
		int start = 0;
		int i = 0;
		while (i < delimeterCnt) {
			int end = str.indexOf('\n', start);
			ret[i++] = str.substring(start, end);
			start = end + 1;
		}
		ret[i] = str.substring(start);
		return ret;
	}
	
    /**
     * Looks up the sheet-reference entry whose first and last sheet are both this sheet, keyed by
     * the workbook's local index, and returns what find gives.
     */
    public static int getTopLeftIndex(Sheet sheet) {
        SheetRefTable block = sheet.getWorkbook().sheetRefs;
        int sheetIndex = sheet.getIndex();
        return block.find(sheet.getWorkbook().sheetInfos.getLocalIndex(), sheetIndex, sheetIndex);
    }
	
    /**
     * Builds an anchor for a shape placed near range. The start sits a margin beyond the range: to
     * the right horizontally and above it vertically. The end lies pixelOffsetX and pixelOffsetY
     * further on. When the search runs past the last column it retries leftward, and when it runs
     * above row 0 it starts at row 0.
     */
    public static ShapeBounds getCellBounds(BookView bookView, CellRef range, int pixelOffsetX, int pixelOffsetY) {
        // start margin of the first cell on each axis
        int remxpix = (int) (bookView.viewport.getScale() * 30.0F);
        int remypix = (int) (30.0F * bookView.viewport.getScale());
        
        Workbook mdl = bookView.workbook;
        int posx = range.getColumn() + 1;
        int firstRow = range.getRow() - 1;
        SheetLayout sheetView = bookView.viewport.layout;
        int remx = remxpix;
        int lastCol;
        int x1;
        int x2;
        // search columns to the right of the range
        findColumn: while (true) {
            if (posx > mdl.getMaxCol()) {
                lastCol = 0;
                x1 = 0;
                x2 = 0;
                break;
            }
            int colsize = sheetView.getColumnWidth(posx, false);
            if (colsize > remx) {
                // Column offsets are in 1/1024 of the column width. With a 30-pixel margin in a
                // 64-pixel column, x1 = 1024 * 30 / 64 = 480. With pixelOffsetX 100, 130 pixels
                // remain; two more 64-pixel columns leave 2, so x2 = 2 * 1024 / 64 = 32, two
                // columns right of the start.
                x1 = 1024 * remx / colsize;
                int remwth2 = remx + pixelOffsetX;
                for (lastCol = posx; lastCol <= mdl.getMaxCol(); lastCol++) {
                    colsize = sheetView.getColumnWidth(lastCol, false);
                    if (colsize >= remwth2) {
                        x2 = remwth2 * 1024 / colsize;
                        break findColumn;
                    }
                    remwth2 -= colsize;
                }
                x2 = 0;
                break;
            }
            remx -= colsize;
            posx++;
        }
        // fall back to columns on the left of the range
        if (posx > mdl.getMaxCol() || lastCol > mdl.getMaxCol()) {
            // Leftward retry: walks left from the column before the range until one column is
            // wider than the margin plus the offset, then measures x1 from that column's right
            // edge.
            posx = range.getColumn() - 1;
            int remwth2 = remxpix + pixelOffsetX;
            for (; posx >= 0; posx--) {
                int colsize = sheetView.getColumnWidth(posx, false);
                if (colsize > remwth2) {
                    int remxpix_2 = colsize - remwth2;
                    x1 = 1024 * remxpix_2 / colsize;
                    remxpix_2 += pixelOffsetX;
                    for (lastCol = posx; lastCol <= mdl.getMaxCol(); lastCol++) {
                        colsize = sheetView.getColumnWidth(lastCol, false);
                        if (colsize >= remxpix_2) {
                            x2 = 1024 * remxpix_2 / colsize;
                            break;
                        }
                        remxpix_2 -= colsize;
                    }
                    break;
                }
                remwth2 -= colsize;
            }
        }
        
        int y1;
        int lastRow;
        int y2;
        // search rows above the range
        findRow: while (true) {
            if (firstRow < 0) {
                y1 = 0;
                lastRow = 0;
                y2 = 0;
                break;
            }
            int rowSize = sheetView.getRowHeight(firstRow, false);
            if (rowSize > remypix) {
                int remypix_2 = rowSize - remypix;
                // Row offsets are in 1/256 of the row height, measured down from the row's top. A
                // 20-pixel row with a 30-pixel margin is too short, so the search steps one row up
                // and subtracts 20 from the margin.
                y1 = 256 * remypix_2 / rowSize;
                remypix_2 += pixelOffsetY;
                for (lastRow = firstRow; lastRow <= mdl.getMaxRow(); lastRow++) {
                    rowSize = sheetView.getRowHeight(lastRow, false);
                    if (rowSize >= remypix_2) {
                        y2 = remypix_2 * 256 / rowSize;
                        break findRow;
                    }
                    remypix_2 -= rowSize;
                }
                y2 = 0;
                break;
            }
            remypix -= rowSize;
            firstRow--;
        }
        // No row above could hold the margin, so the shape starts at the top of row 0 and spans
        // pixelOffsetY downward.
        if (firstRow < 0) {
            int remwth2 = pixelOffsetY;
            for (lastRow = 0; lastRow <= mdl.getMaxRow(); lastRow++) {
                int rowSize = sheetView.getRowHeight(lastRow, false);
                if (rowSize >= remwth2) {
                    y2 = remwth2 * 256 / rowSize;
                    break;
                }
                remwth2 -= rowSize;
            }
            y1 = 0;
            firstRow = 0;
        }
        // The end ran past the last row, so the shape is pinned to the last row with its bottom
        // offset at 255, the row's full height.
        if (lastRow > mdl.getMaxRow()) {
            lastRow = mdl.getMaxRow();
            for (firstRow = lastRow; firstRow > 0; firstRow--) {
                int rowSize = sheetView.getRowHeight(firstRow, false);
                if (rowSize >= pixelOffsetY) {
                    y1 = 256 * (rowSize - remypix) / rowSize;
                    break;
                }
                pixelOffsetY -= rowSize;
            }
            y2 = 255;
        }
        
        // Argument order is first row with its 1/256 offset, first column with its 1/1024 offset,
        // then the same pair for the end cell. ShapeImageExporter decodes these with >>8 and >>10.
        CellAnchor tmp = new CellAnchor(firstRow, y1, posx, x1, lastRow, y2, lastCol, x2);
        ShapeModel srcLoc = new ShapeModel(tmp);
        
        return srcLoc;
	}
    
    /**
     * Grows base in place into the union of itself and every target in [start, end) that overlaps
     * it, with bounds inclusive. Targets already inside base are skipped because they cannot
     * enlarge it.
     */
    public static void mergeOverlapping(CellArea base, CellArea[] targets, int start, int end) {
        int firstRow = base.firstRow;
        int lastRow = base.lastRow;
        int firstCol = base.firstCol;
        int lastCol = base.lastCol;

        for (int i = start; i < end; i++) {
            CellArea e = targets[i];
            boolean intersects = base.contains(e);
            if (intersects) {
                continue;
            }
            intersects = e.firstRow <= lastRow && e.lastRow >= firstRow && e.firstCol <= lastCol && e.lastCol >= firstCol;
            if (intersects) {
                base.union(e);
                firstRow = base.firstRow;
                lastRow = base.lastRow;
                firstCol = base.firstCol;
                lastCol = base.lastCol;
                // A grown base may now touch targets it missed earlier, so the targets from start
                // up to i are scanned again. Example: base rows 0-2, target 0 rows 4-5, target 1
                // rows 2-4. Target 0 misses at first, target 1 grows base to 0-4, and the rescan
                // then pulls in target 0 for rows 0-5.
                mergeOverlapping(base, targets, start, i + 1);
            }
        }
    }

    /**
     * Always returns a newly built dialog showing msg_processing. Neither an outside touch nor the
     * back key dismisses it, so the caller must dismiss it.
     */
    public static ProgressDialog createProgressDialog(CalcViewerActivity activity, ProgressDialog dialog) {
        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.msg_processing));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }
    
    /**
     * Returns the largest column index among cells in rows up to lastRow and the last column of
     * every shape anchor in any row, or 0 when both are empty.
     */
    public static int getMaxShapeExtent(Sheet sheet, int lastRow) {
        
        int maxCol = 0;
        // find the max last column of cells
        java.util.Iterator<Integer> rows = sheet.rowIndexes();
        while (rows.hasNext()) {
            int row = rows.next().intValue();
            if (row > lastRow) {
                continue;
            }
            for (Integer column : sheet.getRowCells(row).keySet()) {
                int col = column.intValue();

                if (col > maxCol) {
                    maxCol = col;
                }
            }
        }

        // find the max last column of shapes
        DrawingObject drawing = sheet.getDrawing();
        
        for (int i = 0, size = drawing.size(); i < size; i++) {
            ShapeModel shapeModel = (ShapeModel) drawing.getShapeAt(i).getBounds();

            CellAnchor cellRelation = shapeModel.anchor;
            int shapeLastCol = cellRelation.lastCol;

            if (shapeLastCol > maxCol) {
                maxCol = shapeLastCol;
            }
        }

        return maxCol;
    }
}
