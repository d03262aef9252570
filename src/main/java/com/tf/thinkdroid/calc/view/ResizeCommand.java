/*
 * Auto-fits row heights. execute walks the rows of the selection's first area, and for each row
 * clears the hidden and custom-height flags and sets the height that fittedHeight works out from
 * the row's non-empty cells. Heights are stored in twips, twenty per point.
 */
package com.tf.thinkdroid.calc.view;

import com.tf.cvcalc.doc.Row;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.CellSelection;
import com.tf.spreadsheet.doc.format.CellFormat;
import com.tf.spreadsheet.doc.format.ColumnFormat;

import java.util.Map;

/**
 * Fits the height of the selected rows of the active sheet to their content: the tallest font of
 * each row's cells, a line per text line, never lower than the sheet's default row height.
 */
final class ResizeCommand {

    /** A line is this much taller than its font. */
    private static final float LINE_SPACING = 1.3F;

    private final Workbook book;

    ResizeCommand(Workbook book) {
        this.book = book;
    }

    void execute(CellSelection selection) {
        Sheet sheet = book.getActiveSheet();
        CellArea area = new CellArea(selection.getFirstArea()).normalize();
        // Rows past the sheet's last used row are skipped, but the first selected row is always
        // fitted: with last row 20, selecting 5 to 1000 fits rows 5 to 20, and selecting 30 to 40
        // fits only row 30.
        int last = Math.min(area.lastRow, Math.max(sheet.getLastRow(), area.firstRow));
        for (int r = area.firstRow; r <= last; r++) {
            short height = fittedHeight(sheet, r);
            Row row = sheet.getRowInfo(r);
            row.setHidden(false);
            row.setCustomHeight(false);
            row.setHeight(height);
        }
    }

    private short fittedHeight(Sheet sheet, int row) {
        float best = 0;
        Map<Integer, Cell> cells = sheet.getRowCells(row);
        if (cells != null) {
            for (Map.Entry<Integer, Cell> e : cells.entrySet()) {
                Cell cell = e.getValue();
                if (cell == null || cell.isEmpty()) {
                    continue;
                }
                CellFormat format = sheet.getCellFormat(cell.getFormatIndex());
                ColumnFormat font = sheet.getFont(format);
                String text = cell.getText(book);
                int lines = 1;
                // Newlines add lines only when the format wraps text; unwrapped text counts as one
                // line.
                if (text != null && format.isWrapText()) {
                    for (int i = 0; i < text.length(); i++) {
                        if (text.charAt(i) == '\n') {
                            lines++;
                        }
                    }
                }
                // Example: an 11 point font with three wrapped lines gives 11 × 1.3 × 3 = 42.9
                // points, which is 858 twips.
                best = Math.max(best, font.getFontSize() * LINE_SPACING * lines);
            }
        }
        // points to twips
        short twips = (short) Math.round(best * 20);
        // A row with no non-empty cells gives 0 and so takes the default height.
        return (short) Math.max(twips, sheet.getDefaultRowHeight());
    }
}
