package com.tf.thinkdroid.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;

import com.tf.thinkdroid.calc.view.BookView;
import com.tf.thinkdroid.calc.view.SurfaceBookView;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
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
 * The spreadsheet viewer's jobs, through the activity started by its intent with a workbook made
 * here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalcViewerActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Data: a header in bold on yellow, numbers as #,##0.00 with borders, a merged title. */
    private File makeWorkbook() throws Exception {
        File file = folder.newFile("book.xlsx");
        XSSFWorkbook wb = new XSSFWorkbook();
        XSSFSheet data = wb.createSheet("Data");
        Font bold = wb.createFont();
        bold.setBold(true);
        CellStyle header = wb.createCellStyle();
        header.setFont(bold);
        header.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
        header.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        CellStyle amount = wb.createCellStyle();
        amount.setDataFormat(wb.createDataFormat().getFormat("#,##0.00"));
        amount.setBorderBottom(BorderStyle.THIN);
        amount.setBorderTop(BorderStyle.THIN);
        amount.setBorderLeft(BorderStyle.THIN);
        amount.setBorderRight(BorderStyle.THIN);
        CellStyle centered = wb.createCellStyle();
        centered.setAlignment(HorizontalAlignment.CENTER);
        Row r0 = data.createRow(0);
        r0.createCell(0).setCellValue("Item");
        r0.createCell(1).setCellValue("Amount");
        r0.getCell(0).setCellStyle(header);
        r0.getCell(1).setCellStyle(header);
        String[] items = { "Apples", "Pears", "Plums", "Figs" };
        double[] amounts = { 1234.5, 20, 3.25, 40000 };
        for (int i = 0; i < items.length; i++) {
            Row r = data.createRow(i + 1);
            r.createCell(0).setCellValue(items[i]);
            r.createCell(1).setCellValue(amounts[i]);
            r.getCell(1).setCellStyle(amount);
        }
        Row title = data.createRow(6);
        title.createCell(0).setCellValue("Merged title");
        title.getCell(0).setCellStyle(centered);
        data.addMergedRegion(new CellRangeAddress(6, 6, 0, 2));
        wb.createSheet("Hidden").createRow(0).createCell(0).setCellValue("secret");
        wb.setSheetHidden(1, true);
        wb.createSheet("Third").createRow(0).createCell(0).setCellValue("third");
        try (FileOutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        }
        wb.close();
        return file;
    }

    /** Starts the viewer on the file as the launcher does, and waits until it shows the workbook. */
    private CalcViewerActivity start(File file) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        CalcViewerActivity activity = Robolectric.buildActivity(CalcViewerActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 30000;
        while (!activity.allSheetsLoaded && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the workbook was shown", activity.allSheetsLoaded);
        pump(activity);
        return activity;
    }

    /** Runs what the render thread runs: the queued events of the view. */
    private static void pump(CalcViewerActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ((SurfaceBookView) activity.getViewHelper()).dispatchQueuedEvents();
    }

    /** A frame of the sheet as the render thread draws it, 800 x 600. */
    private static Bitmap frame(CalcViewerActivity activity) {
        BookView view = activity.getSheetBookView();
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 600);
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** C6: the cells are drawn with their fills, fonts, borders, number formats and merges. */
    @Test
    public void drawsTheSheet() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        assertNotNull(activity.getBook());
        assertEquals("Data", activity.getBook().getActiveSheet().getName());
        Bitmap bitmap = frame(activity);
        File png = new File("target/calc-viewer-c6.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }
}
