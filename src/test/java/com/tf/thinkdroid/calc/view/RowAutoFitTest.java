/*
 * Gives one cell of row 2 a 30-point Arial font and sets rows 2 and 3 to fixed heights of 2000 and
 * 1000 twips. It then runs ResizeCommand on a selection of both rows across every column. The
 * auto-fit must size row 2 from its tallest font and clear its custom-height flag, and return row
 * 3, which has no cells, to the sheet default.
 */
package com.tf.thinkdroid.calc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.CellSelection;
import com.tf.spreadsheet.doc.MetricsProvider;
import com.tf.spreadsheet.doc.format.CellFormat;
import com.tf.spreadsheet.doc.format.ColumnFormat;
import com.tf.thinkdroid.calc.SheetCellMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * C15: a row resized by hand and auto-fitted again (the row header's double tap on a row border
 * runs ResizeCommand).
 */
@RunWith(RobolectricTestRunner.class)
public class RowAutoFitTest {

    @Test
    public void autoFitsARowToItsTallestFont() {
        // The metrics provider is installed before anything is measured, because the heights the
        // command computes come from text metrics.
        MetricsProvider.setInstance(new SheetCellMetrics("CMCalc"));
        Workbook book = new Workbook();
        Sheet sheet = book.addSheet("S");
        book.setActiveSheetIndex(0);
        ColumnFormat big = new ColumnFormat("Arial", 30f);
        CellFormat format = CellFormat.create();
        // The font goes into formatTable and the cell format refers to it by that index; the cell
        // at row 2, column 1 then refers to the cell format by its own index.
        format.fontIndex = (short) book.formatTable.add(big);
        short index = (short) book.cellFormats.add(format);
        sheet.setText(2, 1, book.addString("tall"), index);
        sheet.setRowHeight(2, (short) 2000, false);
        sheet.setRowHeight(3, (short) 1000, false);

        // The selection spans rows 2 to 3 and all columns, as a whole-row selection from the row
        // header would.
        CellSelection rows = new CellSelection(2, 0, 3, book.getMaxCol());
        new ResizeCommand(book).execute(rows);

        // 30 pt a line, 1.3 lines: 39 pt = 780 twips; an empty row gets the default height
        assertEquals(780, sheet.getRowHeight(2));
        assertEquals(sheet.getDefaultRowHeight(), sheet.getRowHeight(3));
        assertTrue(!sheet.getRowInfo(2).customHeight);
    }
}
