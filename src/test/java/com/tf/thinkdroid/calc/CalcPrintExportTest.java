/*
 * Covers the viewer's share, export, print and send jobs on workbooks written here with Apache POI
 * into a temporary folder. Each job is started through the activity's actions or menu and caught
 * where it leaves the app: an intent the activity starts, a file in the share folder plus a toast,
 * or the job recorded by a shadow PrintManager. Images that come out are judged by counting dark
 * or coloured pixels, and each one is also saved under target for looking at. Native graphics mode
 * is needed so that Canvas and Bitmap really draw pixels for those counts.
 */
package com.tf.thinkdroid.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.net.Uri;
import android.os.Looper;

import com.tf.thinkdroid.calc.action.SheetPrintAction;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.common.util.StoragePaths2;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Calc viewer's share, export and print jobs (C17, C18, C19), through the activity started by
 * its intent with a workbook made here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalcPrintExportTest {

    /**
     * The rule gives every test its own folder, which is removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The FileProvider's roots are kept between tests (Robolectric keeps the classes loaded). */
    @Before
    public void newProcess() throws Exception {
        // FileProvider keeps the roots it has parsed in a static map, and that map survives from
        // one test to the next. Emptying it through reflection makes each test's activity read its
        // roots afresh.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Names and amounts with a merged title in row 7. */
    private File makeWorkbook() throws Exception {
        // Rows 1 to 4 hold a fruit name in A and 10, 20, 30 and 40 in B. Row 7 holds the title,
        // merged over A7:C7.
        File file = folder.newFile("book.xlsx");
        XSSFWorkbook wb = new XSSFWorkbook();
        XSSFSheet data = wb.createSheet("Data");
        String[] items = { "Apples", "Pears", "Plums", "Figs" };
        for (int i = 0; i < items.length; i++) {
            Row r = data.createRow(i);
            r.createCell(0).setCellValue(items[i]);
            r.createCell(1).setCellValue(10 * (i + 1));
        }
        data.createRow(6).createCell(0).setCellValue("Merged title");
        // CellRangeAddress takes first row, last row, first column, last column, so (6, 6, 0, 2)
        // is A7:C7.
        data.addMergedRegion(new CellRangeAddress(6, 6, 0, 2));
        try (FileOutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        }
        wb.close();
        return file;
    }

    /** A sheet of the rows given, each with its number in column A; none gives an empty sheet. */
    private File makeLongWorkbook(int rows) throws Exception {
        // The row count is part of the file name because TemporaryFolder.newFile fails on an
        // existing name, and one test makes books of 200 and 0 rows. The PDF export later takes
        // its name, long200.pdf, from this file.
        File file = folder.newFile("long" + rows + ".xlsx");
        XSSFWorkbook wb = new XSSFWorkbook();
        XSSFSheet data = wb.createSheet("Long");
        for (int i = 0; i < rows; i++) {
            // Writing i + 1 puts the number 1 in A1, so every row, including the last, has ink to
            // draw.
            data.createRow(i).createCell(0).setCellValue(i + 1);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        }
        wb.close();
        return file;
    }

    private CalcViewerActivity start(File file) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        CalcViewerActivity activity = Robolectric.buildActivity(CalcViewerActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 30000;
        // Same polling as the viewer tests: only due tasks are run, with a 20 ms real sleep
        // between passes and a 30 s deadline.
        while (!activity.allSheetsLoaded && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the workbook was shown", activity.allSheetsLoaded);
        return activity;
    }

    /** Idles the main looper until the activity starts another one (a background task's result). */
    private static Intent awaitStarted(CalcViewerActivity activity) throws Exception {
        // The result is null when nothing started before the deadline, so callers assert on it.
        // getNextStartedActivity takes the intent off the queue, so each later call sees only
        // newer starts.
        long end = System.currentTimeMillis() + 30000;
        Intent started = null;
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(20);
        }
        return started;
    }

    private static Bitmap readImage(CalcViewerActivity activity, Uri uri) throws Exception {
        // Reading through the content resolver is what lets the content: URIs handed out by the
        // file provider be opened.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The inked pixels of an image (the cells' text and lines on the white page). */
    private static int darkPixels(Bitmap image) {
        int dark = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // The low byte of an ARGB pixel is the blue channel, so a value under 200 counts
                // as ink on a white page. Pure blue would not count.
                if ((image.getPixel(x, y) & 0xff) < 200) {
                    dark++;
                }
            }
        }
        return dark;
    }

    private static void save(Bitmap image, String path) throws Exception {
        File out = new File(path);
        // The parent folders, such as target, are made first, because FileOutputStream does not
        // create them.
        out.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** The first page image of a PDF file (an RGB image XObject, Flate compressed). */
    private static Bitmap firstPageImage(byte[] pdf) throws Exception {
        // ISO-8859-1 maps every byte to exactly one char, so offsets in the string equal byte
        // offsets in the PDF, and m.end() can be used directly as a byte index into it.
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        // The pattern expects the image dictionary on one line with Width and Height in that order
        // and a Length before the stream keyword. The lazy .*? stops at the first Length, and
        // since . matches no newline it cannot run past the line.
        Matcher m = Pattern.compile("/Subtype /Image /Width (\\d+) /Height (\\d+) .*?/Length (\\d+) >>\nstream\n").matcher(text);
        assertTrue("the page holds an image", m.find());
        int w = Integer.parseInt(m.group(1));
        int h = Integer.parseInt(m.group(2));
        Inflater inflater = new Inflater();
        // The compressed data starts right after the "stream" line, and Length bytes of it are
        // inflated.
        inflater.setInput(pdf, m.end(), Integer.parseInt(m.group(3)));
        // The buffer holds three bytes per pixel, with no padding at row ends, so a 595 by 842
        // page needs 1,503,210 bytes.
        byte[] rgb = new byte[w * h * 3];
        int n = 0;
        // One inflate call may return less than was asked for, so the loop keeps calling until the
        // buffer is full or the stream ends.
        while (n < rgb.length && !inflater.finished()) {
            n += inflater.inflate(rgb, n, rgb.length - n);
        }
        Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = 3 * (y * w + x);
                // Each pixel is opaque alpha combined with red, green and blue packed into the
                // high, middle and low bytes.
                image.setPixel(x, y, 0xff000000 | (rgb[i] & 0xff) << 16 | (rgb[i + 1] & 0xff) << 8 | (rgb[i + 2] & 0xff));
            }
        }
        return image;
    }

    /** Idles the main looper until the file is there and the saved-to message shows. */
    private static void awaitSaved(File file) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // The loop waits until the file is non-empty and some toast has shown. Only the file size
        // is asserted here; callers check the toast's text themselves.
        while (!(file.length() > 0 && ShadowToast.getTextOfLatestToast() != null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(file + " written", file.length() > 0);
    }

    /**
     * C17: sharing a merged cell sends its text; sharing another cell sends a PNG of it drawn by
     * the grid renderer; sharing the sheet sends a PNG of all its cells.
     */
    @Test
    public void sharesCellTextAndImage() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        // Row 6, columns 0 to 2 select the whole merged A7:C7, and for a merged cell the share
        // sends its text.
        activity.getBook().getActiveSheet().getSelection().set(6, 0, 6, 2);
        activity.getAction(R.id.calc_act_shared_cell).action(null);
        Intent text = awaitStarted(activity);
        assertNotNull(text);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("Merged title", text.getStringExtra(Intent.EXTRA_TEXT));

        // A1 holds "Apples" and is not merged, so sharing it makes an image rather than text.
        activity.getBook().getActiveSheet().getSelection().set(0, 0, 0, 0);
        activity.getAction(R.id.calc_act_shared_cell).action(null);
        Intent image = awaitStarted(activity);
        assertNotNull("the image was shared", image);
        assertEquals("image/png", image.getType());
        Uri stream = image.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap png = readImage(activity, stream);
        assertNotNull(png);
        save(png, "target/calc-share-c17.png");
        // More than 5 dark pixels is enough to show that the text was drawn into the image.
        assertTrue("text drawn in the image", darkPixels(png) > 5);

        activity.getAction(R.id.calc_act_shared_sheet).action(null);
        Intent sheet = awaitStarted(activity);
        assertNotNull("the sheet's image was shared", sheet);
        Bitmap whole = readImage(activity, (Uri) sheet.getParcelableExtra(Intent.EXTRA_STREAM));
        save(whole, "target/calc-share-sheet-c17.png");
        // Being bigger than the single-cell image in both directions shows that the sheet image
        // covers more than A1.
        assertTrue("the whole sheet is wider than its first cell", whole.getWidth() > png.getWidth()
                && whole.getHeight() > png.getHeight());
    }

    /**
     * C17: the sheet is shared as one page's image at its own size; a sheet taller than an A4 page
     * (230 rows) starts no share and says that it is too large.
     */
    @Test
    public void refusesToShareASheetLargerThanAPage() throws Exception {
        // 230 rows make the sheet too tall for an A4 page; the polling below waits for any dialog
        // rather than for a started activity.
        CalcViewerActivity activity = start(makeLongWorkbook(230));
        activity.getAction(R.id.calc_act_shared_sheet).action(null);
        long end = System.currentTimeMillis() + 30000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.calc_sheet_size_large), shadowOf(dialog).getMessage().toString());
        // No activity may start at all: the refusal takes the place of the share.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * C19: the menu's PDF export writes a PDF file whose page shows the cells; the zip export
     * mails a zip of the pages as PNG images.
     */
    @Test
    public void exportsToPdfAndZip() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        shadowOf(activity).clickMenuItem(R.id.calc_menu_export_pdf);
        // The export takes its name from the workbook's file, book.xlsx to book.pdf, and writes it
        // into the share folder.
        File pdf = new File(StoragePaths2.getShareDir(activity), "book.pdf");
        awaitSaved(pdf);
        assertEquals("Saved to book.pdf", ShadowToast.getTextOfLatestToast());
        byte[] bytes = Files.readAllBytes(pdf.toPath());
        // Only the first 8 bytes are needed to see the %PDF- header.
        assertTrue(new String(bytes, 0, 8, StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
        Bitmap page = firstPageImage(bytes);
        save(page, "target/calc-export-c19.png");
        // The page must hold more than 50 dark pixels, a higher bar than the single-cell share
        // because a whole page of cells is drawn.
        assertTrue("the cells drawn on the page", darkPixels(page) > 50);

        shadowOf(activity).clickMenuItem(R.id.calc_menu_export_zip);
        Intent mail = awaitStarted(activity);
        assertNotNull("the zip was sent", mail);
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        try (ZipInputStream zip = new ZipInputStream(activity.getContentResolver().openInputStream(stream))) {
            ZipEntry entry = zip.getNextEntry();
            // The first entry in the zip must be the first page's PNG, named spreadSheet1.png.
            assertEquals("spreadSheet1.png", entry.getName());
            Bitmap png = BitmapFactory.decodeStream(zip);
            save(png, "target/calc-export-zip-c19.png");
            // This threshold is lower than the PDF's, since at 72 dpi the image has fewer pixels
            // to ink.
            assertTrue("the cells drawn on the image (72 dpi)", darkPixels(png) > 10);
        }
    }

    /** The print service (absent under Robolectric): it keeps the job handed to it. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * The fields are static because Robolectric makes the shadow instance itself, so tests
         * read the recorded job through the class.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;
        static PrintAttributes attributes;

        @Implementation
        protected android.print.PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attrs) {
            jobName = name;
            adapter = documentAdapter;
            attributes = attrs;
            // No PrintJob is returned; the test only needs the recorded arguments.
            return null;
        }
    }

    /**
     * C18: the menu's print hands a job of the workbook to the print framework; its page (drawn
     * as the framework's PDF page would be) shows the cells.
     */
    @Test
    @Config(shadows = RecordingPrintManager.class)
    public void printsThroughThePrintFramework() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        // The adapter is reset before the click so that a job recorded by an earlier test cannot
        // make the assertion pass.
        RecordingPrintManager.adapter = null;
        shadowOf(activity).clickMenuItem(R.id.calc_menu_print);
        assertEquals("TFM - book.xlsx", RecordingPrintManager.jobName);
        assertNotNull("a document adapter was handed on", RecordingPrintManager.adapter);
        SheetPrintAction print = (SheetPrintAction) activity.getAction(R.id.calc_menu_print);
        // The six-row book fits on one A4 page.
        assertEquals(1, print.getTotalPage(PrintAttributes.MediaSize.ISO_A4));
        // An A4 page is 595 by 842 points; drawing at one pixel per point matches what the
        // framework's PDF page would receive.
        Bitmap page = Bitmap.createBitmap(595, 842, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        print.draw(0, new Canvas(page), new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build());
        save(page, "target/calc-print-c18.png");
        assertTrue("the cells drawn on the page", darkPixels(page) > 50);
    }

    /**
     * Rows beyond the printable height go on further pages, both when printing and in the PDF
     * export, and a printed page is filled as far as the export's; an empty sheet prints nothing
     * and says so.
     */
    @Test
    @Config(shadows = RecordingPrintManager.class)
    public void splitsLongSheetsIntoPages() throws Exception {
        CalcViewerActivity activity = start(makeLongWorkbook(200));
        shadowOf(activity).clickMenuItem(R.id.calc_menu_print);
        SheetPrintAction print = (SheetPrintAction) activity.getAction(R.id.calc_menu_print);
        int pages = print.getTotalPage(PrintAttributes.MediaSize.ISO_A4);
        // 200 rows of 12.75 pt take 2550 pt, about three times the 842 pt height of an A4 page.
        assertTrue("200 rows of 12.75 pt take more than a page: " + pages, pages >= 2);
        Bitmap page = Bitmap.createBitmap(595, 842, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        print.draw(0, new Canvas(page), new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build());
        save(page, "target/calc-print-long.png");
        // The strip covers y 700 to 787, which ends 54 pt above the page's lower edge. Ink in it
        // shows that the rows run on down to the bottom margin instead of stopping early.
        assertTrue("the A4 page (in points) is filled down to its bottom margin",
                darkPixels(Bitmap.createBitmap(page, 0, 700, 595, 88)) > 10);

        shadowOf(activity).clickMenuItem(R.id.calc_menu_export_pdf);
        File pdf = new File(StoragePaths2.getShareDir(activity), "long200.pdf");
        awaitSaved(pdf);
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        // The PDF's page tree must hold the same page count that the print action reported,
        // followed by a space so that, say, 3 does not also match 30.
        assertTrue("the PDF has the same pages", text.contains("/Count " + pages + " "));

        CalcViewerActivity empty = start(makeLongWorkbook(0));
        // The adapter is reset again so that the job from the 200-row book cannot be mistaken for
        // one made for the empty sheet.
        RecordingPrintManager.adapter = null;
        shadowOf(empty).clickMenuItem(R.id.calc_menu_print);
        // The empty-sheet message comes as a toast, and no job reaches the print framework.
        assertEquals(empty.getString(R.string.calc_msg_empty_sheet), ShadowToast.getTextOfLatestToast());
        assertEquals("no job for an empty sheet", null, RecordingPrintManager.adapter);
    }

    private CalcViewerActivity startWithCharts() throws Exception {
        File file = folder.newFile("charts.xlsx");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The chart workbook's bytes come ready-made from ChartTestFiles and are written as
            // they are.
            out.write(com.tf.cvchart.ChartTestFiles.makeXlsx());
        }
        return start(file);
    }

    /** C17: a selected chart is shared as its image (ShapeImageExporter). */
    @Test
    public void sharesAChartImage() throws Exception {
        CalcViewerActivity activity = startWithCharts();
        com.tf.drawing.ShapeRange range = new com.tf.drawing.ShapeRange();
        // The first drawing shape of the active sheet is the one put into the range and shared.
        range.add(activity.getBook().getActiveSheet().getDrawing().getShapeAt(0));
        // The selection is set on the activity because the share-shape action reads it from there.
        activity.setShapeRange(range);
        activity.getAction(R.id.calc_act_shared_shape).action(null);
        Intent image = awaitStarted(activity);
        assertNotNull("the chart was shared", image);
        assertEquals("image/png", image.getType());
        Bitmap png = readImage(activity, (Uri) image.getParcelableExtra(Intent.EXTRA_STREAM));
        save(png, "target/calc-share-chart-c17.png");
        // Both a width over 50 px and more than 50 dark pixels are required, so a tiny or blank
        // image fails.
        assertTrue(png.getWidth() > 50 && darkPixels(png) > 50);
    }

    /** C20: the menu's send hands the workbook's file to another app. */
    @Test
    public void sendsTheFile() throws Exception {
        // in a folder outside the app's file provider's folders, as on a removable card
        File book = makeWorkbook();
        // The workbook sits in the temporary folder.
        CalcViewerActivity activity = start(book);
        shadowOf(activity).clickMenuItem(R.id.calc_menu_integrated_send);
        Intent send = awaitStarted(activity);
        assertNotNull("the file was sent", send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Even for a file outside the provider's folders, the stream must be a content: URI and
        // not a file: one.
        assertEquals("through the app's file provider", "content", stream.getScheme());
        // The last segment of the URI's path keeps the workbook's own file name.
        assertEquals(book.getName(), new File(stream.getPath()).getName());
    }

    /** C19: the charts of a sheet are drawn over its cells on the exported page. */
    @Test
    public void exportsChartsIntoThePdf() throws Exception {
        CalcViewerActivity activity = startWithCharts();
        shadowOf(activity).clickMenuItem(R.id.calc_menu_export_pdf);
        File pdf = new File(StoragePaths2.getShareDir(activity), "charts.pdf");
        awaitSaved(pdf);
        Bitmap page = firstPageImage(Files.readAllBytes(pdf.toPath()));
        save(page, "target/calc-export-charts-c19.png");
        int coloured = 0;
        // Every second pixel in both directions is sampled, a quarter of the page, which is enough
        // for a count.
        for (int y = 0; y < page.getHeight(); y += 2) {
            for (int x = 0; x < page.getWidth(); x += 2) {
                int c = page.getPixel(x, y);
                // Grey or black text has nearly equal red and blue, so a gap of more than 60
                // between them marks a coloured chart pixel.
                if (Math.abs(Color.red(c) - Color.blue(c)) > 60) {
                    coloured++;
                }
            }
        }
        assertTrue("the charts' coloured series on the page", coloured > 500);
    }
}
