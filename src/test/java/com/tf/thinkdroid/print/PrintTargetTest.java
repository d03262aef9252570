/*
 * Prints pages through two PrintTarget implementations. PdfPrintTarget collects pages into one PDF
 * that is saved afterwards, and PngPrintTarget writes one PNG per page. The print helper keeps the
 * order both need: beginPage then endPage for each page, and finish once after the last.
 */
package com.tf.thinkdroid.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tf.thinkdroid.print.pdf.PdfPrintTarget;
import com.tf.thinkdroid.print.png.PngPrintTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The print targets of the sheet printing: pages into a PDF file, or into PNG files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintTargetTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void print(PrintTarget target, int pages) {
        for (int i = 0; i < pages; i++) {
            // beginPage returns the canvas of a 300 x 200 page, and endPage gets that same canvas
            // back.
            Canvas c = target.beginPage(300, 200);
            c.drawText("page " + i, 20, 20, new Paint());
            target.endPage(c);
        }
        target.finish();
    }

    @Test
    public void pagesGoToAPdfOrToPngFiles() throws Exception {
        File pdf = new File(tmp.getRoot(), "sheet.pdf");
        PdfPrintTarget p = new PdfPrintTarget(pdf.getAbsolutePath());
        print(p, 2);
        // save writes the file after finish, and the test then checks the header and that the page
        // tree counts both pages.
        p.save(pdf.getAbsolutePath());
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        assertTrue(text.contains("/Count 2"));

        File zip = new File(tmp.getRoot(), "sheet.zip");
        PngPrintTarget png = new PngPrintTarget(zip.getAbsolutePath(), tmp.getRoot().getAbsolutePath());
        print(png, 3);
        assertEquals(3, png.pageFiles.size());
        // Page files are named from the zip's base name with a one-based number, so the third
        // page, at index 2, is sheet_3.png.
        assertEquals("sheet_3.png", png.pageFiles.get(2).getName());
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the bounds are decoded, enough to check that the PNG is 300 wide like the page.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(png.pageFiles.get(0).getAbsolutePath(), o);
        assertEquals(300, o.outWidth);
    }
}
