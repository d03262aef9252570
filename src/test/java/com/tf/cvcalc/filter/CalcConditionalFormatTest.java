package com.tf.cvcalc.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;

import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calc.view.BookView;
import com.tf.thinkdroid.calc.view.SurfaceBookView;

import org.apache.poi.hssf.usermodel.HSSFConditionalFormattingRule;
import org.apache.poi.hssf.usermodel.HSSFPatternFormatting;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFSheetConditionalFormatting;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.ComparisonOperator;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The conditional formats of an .xls (CONDFMT and CF records) as the viewer draws them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalcConditionalFormatTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** B1:B3 hold 10, 1 and 7; the cells greater than 5 get a solid red fill. */
    @Test
    public void drawsTheFillOfACellValueRule() throws Exception {
        File file = folder.newFile("cf.xls");
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet("Data");
        double[] values = { 10, 1, 7 };
        for (int i = 0; i < values.length; i++) {
            sheet.createRow(i).createCell(1).setCellValue(values[i]);
        }
        HSSFSheetConditionalFormatting formats = sheet.getSheetConditionalFormatting();
        HSSFConditionalFormattingRule rule = formats.createConditionalFormattingRule(ComparisonOperator.GT, "5");
        HSSFPatternFormatting fill = rule.createPatternFormatting();
        fill.setFillBackgroundColor(IndexedColors.RED.getIndex());
        fill.setFillPattern(HSSFPatternFormatting.SOLID_FOREGROUND);
        formats.addConditionalFormatting(new CellRangeAddress[] { CellRangeAddress.valueOf("B1:B3") }, rule);
        try (FileOutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        }
        wb.close();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
        CalcViewerActivity activity = Robolectric.buildActivity(CalcViewerActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 30000;
        while (!activity.allSheetsLoaded && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the workbook was shown", activity.allSheetsLoaded);
        ((SurfaceBookView) activity.getViewHelper()).dispatchQueuedEvents();
        BookView view = activity.getSheetBookView();
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 600);
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target/calc-conditional-format.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        com.tf.cvcalc.doc.Sheet dbg = (com.tf.cvcalc.doc.Sheet) activity.getBook().getSheet(0);
        int x = view.viewport.getColumnX(1) + 4;
        assertEquals("B1 (10) is red", 0xFFFF0000, bitmap.getPixel(x, view.viewport.getRowY(0) + 4));
        assertEquals("B2 (1) keeps its white", 0xFFFFFFFF, bitmap.getPixel(x, view.viewport.getRowY(1) + 4));
        assertEquals("B3 (7) is red", 0xFFFF0000, bitmap.getPixel(x, view.viewport.getRowY(2) + 4));
    }
}
