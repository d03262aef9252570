/*
 * Checks that view state stored in a file reaches the viewer. One builder writes the same list
 * with POI as .xlsx or .xls: the .xlsx adds frozen panes, a filterColumn, and a hidden row. open
 * starts CalcViewerActivity with a view intent and keeps it in a field so a test can reach its
 * views afterwards. Each test then checks the sheet model and flushes the surface view's queued
 * events. It then reads the viewport or paints the view into a bitmap.
 */
package com.tf.thinkdroid.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.tf.cvcalc.doc.Sheet;
import com.tf.spreadsheet.doc.CellRange;
import com.tf.thinkdroid.calc.view.BookView;
import com.tf.thinkdroid.calc.view.SurfaceBookView;
import com.tf.thinkdroid.calc.view.Viewport;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.namespace.QName;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.xmlbeans.XmlCursor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * What a file says of its sheet's view, as the viewer started by its intent shows it: frozen
 * panes (C14) and the auto filter whose rows the row header marks (C23).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalcFileViewStateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A list with a header row, an auto filter on A1:B5 and, in the .xlsx, frozen panes. */
    private File make(Workbook wb, String name) throws Exception {
        org.apache.poi.ss.usermodel.Sheet sheet = wb.createSheet("List");
        String[] names = { "Fruit", "apple", "pear", "plum", "fig" };
        for (int i = 0; i < names.length; i++) {
            // Column A holds the header "Fruit" and four fruits; column B holds 1 to 4 beside the
            // fruits, leaving B1 empty.
            sheet.createRow(i).createCell(0).setCellValue(names[i]);
            if (i > 0) {
                sheet.getRow(i).createCell(1).setCellValue(i);
            }
        }
        // The filter range is A1:B5 in both formats; only the .xlsx also gets a filtered column.
        sheet.setAutoFilter(new CellRangeAddress(0, 4, 0, 1));
        if (sheet instanceof XSSFSheet) {
            // One column and two rows are frozen, in POI's column-then-row order.
            sheet.createFreezePane(1, 2);
            // a filter on the first column: the pear row is hidden
            String ns = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
            try (XmlCursor c = ((XSSFSheet) sheet).getCTWorksheet().getAutoFilter().newCursor()) {
                // The cursor moves to the end of autoFilter, and each beginElement leaves it
                // inside the element it made. This gives filterColumn > filters > filter, with
                // each attribute going on the element just begun.
                c.toEndToken();
                c.beginElement(new QName(ns, "filterColumn"));
                c.insertAttributeWithValue("colId", "0");
                c.beginElement(new QName(ns, "filters"));
                c.beginElement(new QName(ns, "filter"));
                c.insertAttributeWithValue("val", "apple");
            }
            // Row 2, pear, is hidden, matching the filter's effect on it.
            sheet.getRow(2).setZeroHeight(true);
        }
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        }
        // The workbook is closed only after it has been written out.
        wb.close();
        return file;
    }

    /**
     * open replaces this on every call, so the .xls check works with the second activity.
     */
    private CalcViewerActivity activity;

    private Sheet open(File file, String type) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type);
        activity = Robolectric.buildActivity(CalcViewerActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 30000;
        while (!activity.allSheetsLoaded && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.allSheetsLoaded);
        // The active sheet is returned, the only sheet in these files.
        return activity.getBook().getActiveSheet();
    }

    /** C14: the .xlsx's frozen pane (two rows, one column) is frozen in the viewer. */
    @Test
    public void showsTheFilesFrozenPanes() throws Exception {
        Sheet sheet = open(make(new XSSFWorkbook(), "frozen.xlsx"),
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        assertTrue(sheet.isFreezePanes());
        assertEquals(2, sheet.getFrozenRows());
        assertEquals(1, sheet.getFrozenColumns());
        // the scrolling pane starts after them
        shadowOf(Looper.getMainLooper()).idle();
        ((SurfaceBookView) activity.getSurfaceBookView()).dispatchQueuedEvents();
        Viewport viewport = activity.getSheetBookView().viewport;
        // Scrolling starts after the two frozen rows and one frozen column.
        assertEquals(2, viewport.firstRow);
        assertEquals(1, viewport.firstColumn);
    }

    /**
     * C23: the auto filter of an .xlsx with a filtered column gives the filtered range that the row
     * header marks; an .xls's filter range comes from its _FilterDatabase name (not filtered).
     */
    @Test
    public void marksTheAutoFilter() throws Exception {
        Sheet sheet = open(make(new XSSFWorkbook(), "filter.xlsx"),
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        assertTrue(sheet.filterInfo.isFiltered());
        CellRange range = sheet.filterInfo.getRange();
        // Rows 0 to 4 and columns 0 to 1 are A1:B5, zero-based.
        assertEquals("0 0 4 1", range.firstRow + " " + range.firstCol + " " + range.lastRow + " " + range.lastCol);
        // the row header draws the filtered rows' numbers in blue
        shadowOf(Looper.getMainLooper()).idle();
        ((SurfaceBookView) activity.getSurfaceBookView()).dispatchQueuedEvents();
        BookView view = activity.getSheetBookView();
        // Measuring and laying out at exactly 400 x 300 gives the view the size the bitmap has.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The drawing is also saved under target so it can be looked at.
        File png = new File("target/calc-viewer-c23.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int blue = 0;
        // Only the header's width is scanned; a pixel strongly blue with little red and green
        // counts toward the blue row numbers.
        for (int x = 0; x < view.viewport.headerWidth; x++) {
            for (int y = 0; y < 300; y++) {
                int p = bitmap.getPixel(x, y);
                if (Color.blue(p) > 150 && Color.red(p) < 100 && Color.green(p) < 100) {
                    blue++;
                }
            }
        }
        assertTrue("blue row numbers", blue > 0);
        // The same list as .xls has no filterColumn, so its range comes from the file but nothing
        // is filtered.
        sheet = open(make(new HSSFWorkbook(), "filter.xls"), "application/vnd.ms-excel");
        range = sheet.filterInfo.getRange();
        assertEquals("0 0 4 1", range.firstRow + " " + range.firstCol + " " + range.lastRow + " " + range.lastCol);
        assertFalse(sheet.filterInfo.isFiltered());
    }
}
