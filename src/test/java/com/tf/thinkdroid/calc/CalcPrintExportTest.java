package com.tf.thinkdroid.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.tf.thinkdroid.calc.viewer.R;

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
import java.io.InputStream;

/**
 * The Calc viewer's share, export and print jobs (C17, C18, C19), through the activity started by
 * its intent with a workbook made here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalcPrintExportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Names and amounts with a merged title in row 7. */
    private File makeWorkbook() throws Exception {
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
        data.addMergedRegion(new CellRangeAddress(6, 6, 0, 2));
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
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * C17: sharing a merged cell sends its text; sharing another cell sends a PNG of it drawn by
     * the grid renderer.
     */
    @Test
    public void sharesCellTextAndImage() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        activity.getBook().getActiveSheet().getSelection().set(6, 0, 6, 2);
        activity.getAction(R.id.calc_act_shared_cell).action(null);
        Intent text = awaitStarted(activity);
        assertNotNull(text);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("Merged title", text.getStringExtra(Intent.EXTRA_TEXT));

        activity.getBook().getActiveSheet().getSelection().set(0, 0, 0, 0);
        activity.getAction(R.id.calc_act_shared_cell).action(null);
        Intent image = awaitStarted(activity);
        assertNotNull("the image was shared", image);
        assertEquals("image/png", image.getType());
        Uri stream = image.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap png = readImage(activity, stream);
        assertNotNull(png);
        File out = new File("target/calc-share-c17.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // the cell's text is drawn in dark pixels on the white page
        int dark = 0;
        for (int y = 0; y < png.getHeight(); y++) {
            for (int x = 0; x < png.getWidth(); x++) {
                if ((png.getPixel(x, y) & 0xff) < 128) {
                    dark++;
                }
            }
        }
        assertTrue("text drawn in the image", dark > 5);
    }
}
