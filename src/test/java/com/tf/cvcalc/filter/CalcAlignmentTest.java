/*
 * Writes small .xls and .xlsx workbooks with Apache POI, opens each one in CalcViewerActivity
 * under Robolectric's native graphics, and draws the sheet view into an 800 by 600 bitmap. It then
 * measures where the dark pixels of a cell fall. show waits until the activity has loaded every
 * sheet, and draw measures, lays out and renders the view. textCentre and the justify scan then
 * read the bitmap through the view's viewport coordinates, so show and draw must run before the
 * viewport is read. The alignment tests share write and assertAlignedAsWritten, while the justify
 * test builds its own narrow, tall cell.
 */
package com.tf.cvcalc.filter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calc.view.BookView;
import com.tf.thinkdroid.calc.view.SurfaceBookView;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The alignment of a cell's text as the viewer draws it: A1 is aligned right, A2 left, A3 centred,
 * in a wide column A; text justified vertically is wrapped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalcAlignmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void drawsTheAlignmentOfAnXls() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        // The empty workbook goes to write, which adds the sheet and three styled rows before
        // saving it.
        assertAlignedAsWritten(write(wb, "align.xls"), "application/vnd.ms-excel");
    }

    @Test
    public void drawsTheAlignmentOfAnXlsx() throws Exception {
        XSSFWorkbook wb = new XSSFWorkbook();
        assertAlignedAsWritten(write(wb, "align.xlsx"),
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
    }

    /** Text aligned "justify" vertically is wrapped onto lines in its cell, as Excel draws it. */
    @Test
    public void wrapsTextJustifiedVertically() throws Exception {
        XSSFWorkbook wb = new XSSFWorkbook();
        Sheet sheet = wb.createSheet("Data");
        // Column widths are in 1/256ths of a character, so 6 * 256 is six characters, too narrow
        // for the eleven-character text on one line.
        sheet.setColumnWidth(0, 6 * 256);
        CellStyle style = wb.createCellStyle();
        style.setVerticalAlignment(VerticalAlignment.JUSTIFY);
        Row row = sheet.createRow(0);
        // 80 points of row height leaves room for several wrapped lines in the one cell.
        row.setHeightInPoints(80);
        row.createCell(0).setCellValue("WW WW WW WW");
        row.getCell(0).setCellStyle(style);
        File file = folder.newFile("justify.xlsx");
        try (FileOutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        }
        wb.close();
        BookView view = show(file, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        Bitmap bitmap = draw(view);
        int top = view.viewport.getRowY(0);
        int bottom = view.viewport.getRowY(1);
        int first = -1;
        int last = -1;
        // Scans row 0 of column A with a one-pixel margin on each side so grid lines are skipped,
        // and keeps the first and last y that hold a dark pixel.
        for (int y = top + 1; y < bottom - 1; y++) {
            for (int x = view.viewport.getColumnX(0) + 1; x < view.viewport.getColumnX(1) - 1; x++) {
                // Only the lowest byte, blue, is tested: a value below 0x80 counts as dark text,
                // while a white background has 0xFF there.
                if ((bitmap.getPixel(x, y) & 0xFF) < 0x80) {
                    first = first < 0 ? y : first;
                    last = y;
                }
            }
        }
        // The text must span more than a quarter of the row height. For a row from y 20 to y 127,
        // last - first must exceed 26, because integer division drops the fraction. If no dark
        // pixel was found, first and last stay -1, the difference is 0, and the test fails.
        assertTrue("the text stands on several lines: " + first + ".." + last + " in " + top + ".." + bottom, last - first > (bottom - top) / 4);
    }

    private File write(org.apache.poi.ss.usermodel.Workbook wb, String name) throws Exception {
        Sheet sheet = wb.createSheet("Data");
        // Forty characters wide, so the three-letter WWW has room to sit clearly at either edge or
        // in the middle.
        sheet.setColumnWidth(0, 40 * 256);
        HorizontalAlignment[] alignments = { HorizontalAlignment.RIGHT, HorizontalAlignment.LEFT,
                HorizontalAlignment.CENTER };
        // Row i gets alignments[i], so row 0 is right, row 1 left and row 2 centred, the order
        // that assertAlignedAsWritten checks.
        for (int i = 0; i < alignments.length; i++) {
            CellStyle style = wb.createCellStyle();
            style.setAlignment(alignments[i]);
            Row row = sheet.createRow(i);
            row.createCell(0).setCellValue("WWW");
            row.getCell(0).setCellStyle(style);
        }
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        }
        wb.close();
        return file;
    }

    private void assertAlignedAsWritten(File file, String type) throws Exception {
        BookView view = show(file, type);
        Bitmap bitmap = draw(view);

        int left = view.viewport.getColumnX(0);
        // Column A's width in pixels, measured as the distance to column B's left edge.
        int width = view.viewport.getColumnX(1) - left;
        float right = textCentre(bitmap, view, 0, left, width);
        float leftAligned = textCentre(bitmap, view, 1, left, width);
        float centred = textCentre(bitmap, view, 2, left, width);
        // The thresholds leave 20% slack at each edge and 10% on either side of the middle, to
        // allow for glyph shapes and cell padding.
        assertTrue("A1's text stands at the cell's right: " + right, right > 0.8F);
        assertTrue("A2's text stands at the cell's left: " + leftAligned, leftAligned < 0.2F);
        assertTrue("A3's text stands in the cell's middle: " + centred, centred > 0.4F && centred < 0.6F);
    }

    private BookView show(File file, String type) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type);
        // The workbook need not be loaded when setup returns, hence the polling below.
        CalcViewerActivity activity = Robolectric.buildActivity(CalcViewerActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 30000;
        // Runs queued main-looper tasks and sleeps 20 ms between checks, giving up after 30
        // seconds so that a workbook that never loads fails the assertion below.
        while (!activity.allSheetsLoaded && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs any task posted as the last sheet finished loading.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the workbook was shown", activity.allSheetsLoaded);
        ((SurfaceBookView) activity.getSurfaceBookView()).dispatchQueuedEvents();
        return activity.getSheetBookView();
    }

    private static Bitmap draw(BookView view) {
        // An exact 800 by 600 measure and layout gives the view a size without a window, so it has
        // an area to draw into.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 600);
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** @return where the dark pixels of the row's cell lie across it, 0 its left edge, 1 its right */
    private static float textCentre(Bitmap bitmap, BookView view, int row, int left, int width) {
        // Trims 2 pixels at the top and bottom of the row, and the loop trims 2 at each side of
        // the column, so borders and grid lines don't count as text.
        int top = view.viewport.getRowY(row) + 2;
        int bottom = view.viewport.getRowY(row + 1) - 2;
        long sum = 0;
        int count = 0;
        for (int x = left + 2; x < left + width - 2; x++) {
            for (int y = top; y < bottom; y++) {
                if ((bitmap.getPixel(x, y) & 0xFF) < 0x80) {
                    sum += x - left;
                    count++;
                }
            }
        }
        // A row with no dark pixel fails here instead of dividing by a zero count.
        assertTrue("row " + (row + 1) + " shows its text", count > 0);
        // The mean x offset of the dark pixels divided by the column width: pixels centred 300 px
        // into a 320 px cell give 0.94.
        return sum / (float) count / width;
    }
}
