/*
 * Builds workbooks with conditional fill rules through Apache POI, opens them in
 * CalcViewerActivity, draws the sheet, and reads one pixel inside each of B1:B6 to see which cells
 * the viewer filled red. Each test writes its file and then hands it to cellColours, which loads
 * the file, draws it, saves a PNG of the drawing under target and samples the colours. Colours
 * compare as ARGB ints, so an opaque red fill reads 0xFFFF0000 and an unfilled cell reads opaque
 * white.
 */
package com.tf.cvcalc.filter;

import static org.junit.Assert.assertArrayEquals;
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
import org.apache.poi.xssf.usermodel.XSSFConditionalFormattingRule;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFSheetConditionalFormatting;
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

/** The conditional formats of an .xls (CONDFMT and CF records) and an .xlsx as the viewer draws them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalcConditionalFormatTest {

    /**
     * Holds cf.xls or cf.xlsx for the length of one test.
     */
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
            // Column index 1 is B, so rows 0 to 2 give B1:B3.
            sheet.createRow(i).createCell(1).setCellValue(values[i]);
        }
        HSSFSheetConditionalFormatting formats = sheet.getSheetConditionalFormatting();
        // A cell-value rule that compares each cell in the range with 5: 10 and 7 match, 1
        // doesn't.
        HSSFConditionalFormattingRule rule = formats.createConditionalFormattingRule(ComparisonOperator.GT, "5");
        HSSFPatternFormatting fill = rule.createPatternFormatting();
        fill.setFillBackgroundColor(IndexedColors.RED.getIndex());
        // The .xls rule states its pattern outright, unlike the .xlsx rules below, which give only
        // a colour.
        fill.setFillPattern(HSSFPatternFormatting.SOLID_FOREGROUND);
        formats.addConditionalFormatting(new CellRangeAddress[] { CellRangeAddress.valueOf("B1:B3") }, rule);
        try (FileOutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        }
        wb.close();

        // Only the first three of the six sampled colours are checked, since B4:B6 are empty in
        // this file.
        int[] b = cellColours(file, "application/vnd.ms-excel");
        assertEquals("B1 (10) is red", 0xFFFF0000, b[0]);
        assertEquals("B2 (1) keeps its white", 0xFFFFFFFF, b[1]);
        assertEquals("B3 (7) is red", 0xFFFF0000, b[2]);
    }

    /**
     * C6: the same rule in an .xlsx (B1:B3 greater than 20: 30, 1, 25), and a rule with a formula
     * whose relative reference moves with the cell (B4:B6 red where column A says "x").
     */
    @Test
    public void drawsTheFillsOfXlsxRules() throws Exception {
        File file = folder.newFile("cf.xlsx");
        XSSFWorkbook wb = new XSSFWorkbook();
        XSSFSheet sheet = wb.createSheet("Data");
        double[] values = { 30, 1, 25 };
        String[] marks = { "x", "y", "x" };
        for (int i = 0; i < 3; i++) {
            // B1:B3 get 30, 1 and 25 for the greater-than-20 rule.
            sheet.createRow(i).createCell(1).setCellValue(values[i]);
            // Rows 3 to 5, which are B4:B6, get a mark in column A and the numbers 0 to 2 in
            // column B, so every cell has a value to draw; the formula rule looks only at column
            // A.
            sheet.createRow(i + 3).createCell(0).setCellValue(marks[i]);
            sheet.getRow(i + 3).createCell(1).setCellValue(i);
        }
        XSSFSheetConditionalFormatting formats = sheet.getSheetConditionalFormatting();
        XSSFConditionalFormattingRule greater = formats.createConditionalFormattingRule(ComparisonOperator.GT, "20");
        // $A4 fixes the column but not the row, so the rule reads A4 for B4, A5 for B5 and A6 for
        // B6. With the marks x, y and x, B4 and B6 turn red and B5 stays white.
        XSSFConditionalFormattingRule marked = formats.createConditionalFormattingRule("$A4=\"x\"");
        for (XSSFConditionalFormattingRule rule : new XSSFConditionalFormattingRule[] { greater, marked }) {
            // as Excel writes a rule's fill: a colour without a pattern type, which fills solid
            rule.createPatternFormatting().setFillBackgroundColor(IndexedColors.RED.getIndex());
        }
        formats.addConditionalFormatting(new CellRangeAddress[] { CellRangeAddress.valueOf("B1:B3") }, greater);
        formats.addConditionalFormatting(new CellRangeAddress[] { CellRangeAddress.valueOf("B4:B6") }, marked);
        try (FileOutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        }
        wb.close();

        int[] b = cellColours(file, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        int red = 0xFFFF0000, white = 0xFFFFFFFF;
        // In order: 30 > 20 red, 1 white, 25 red, then B4 marked x red, B5 marked y white, B6
        // marked x red.
        assertArrayEquals(new int[] { red, white, red, red, white, red }, b);
    }

    /** Opens the file in the viewer, draws its sheet, and gives the colours of B1:B6. */
    private static int[] cellColours(File file, String type) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type);
        // The load need not be finished when setup returns, so the loop below polls
        // allSheetsLoaded.
        CalcViewerActivity activity = Robolectric.buildActivity(CalcViewerActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 30000;
        // Idles the main looper every 20 ms for up to 30 seconds; a workbook that never loads
        // fails the assertion below.
        while (!activity.allSheetsLoaded && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the workbook was shown", activity.allSheetsLoaded);
        ((SurfaceBookView) activity.getSurfaceBookView()).dispatchQueuedEvents();
        BookView view = activity.getSheetBookView();
        // A fixed 800 by 600 layout, so the same viewport positions sample the same cells on every
        // run.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 600);
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Saves the drawing under target, named after the test file, so the picture behind a
        // failed colour check can be viewed; mkdirs creates the folder when it is missing.
        File png = new File("target/calc-conditional-format-" + file.getName() + ".png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // 4 pixels to the right of column B's left edge and, below, 4 under each row's top, inside
        // the cell and clear of its grid lines.
        int x = view.viewport.getColumnX(1) + 4;
        int[] colours = new int[6];
        for (int row = 0; row < colours.length; row++) {
            // Rows 0 to 5 are sheet rows 1 to 6, so colours[0] is B1 and colours[5] is B6.
            colours[row] = bitmap.getPixel(x, view.viewport.getRowY(row) + 4);
        }
        return colours;
    }
}
