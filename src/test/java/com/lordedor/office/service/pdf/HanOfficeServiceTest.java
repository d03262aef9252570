/*
 * Binds the PDF page-image service in-process and checks what it draws. The first test opens a
 * plain two-page sample and checks one page's size, a pixel inside a blue rectangle, a white
 * background pixel and a band of dark text pixels. It also checks that asking past the last page
 * gives null and that closing resets the count. The second test opens the same pages from an
 * RC4-encrypted copy, which fails without the user password or with a wrong one and succeeds with
 * the right one. Native graphics mode makes the bitmap pixels real enough to test.
 */
package com.lordedor.office.service.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lordedor.office.service.IHanOfficeService;
import com.tf.thinkdroid.common.service.OfficeBaseService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** H6: another app binds the PDF service and gets a PDF's page count and a page image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HanOfficeServiceTest {

    @Test
    public void givesThePageCountAndAPageBitmap() throws Exception {
        // The relative path is resolved against the working directory, so the test has to run from
        // the project root where src/test/resources lies.
        String pdf = new File("src/test/resources/pdf/sample.pdf").getAbsolutePath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HanOfficeService.class);
        HanOfficeService host = Robolectric.buildService(HanOfficeService.class, intent).create().get();
        IHanOfficeService service = IHanOfficeService.Stub.asInterface(host.onBind(intent));
        assertTrue(service.initialize());
        // The bitmaps asked for below use this same 612 by 792 size.
        assertEquals(0, service.openDocument(pdf, 160f, 612, 792));
        assertEquals(2, service.getTotalPageNum());

        Bitmap page = service.getPageBitmap(612, 792, 0);
        // The page is written under target for inspection, and FileOutputStream fails if that
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/pdf-service-h6.png")) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(612, page.getWidth());
        // sample.pdf's page 1: a blue rectangle at 72,600 200x100 (y up), a red line, "Hello PDF"
        int blue = page.getPixel(150, 140);
        // Bitmap rows count down from the top of a 792-high page. The rectangle's PDF y range of
        // 600 to 700 is therefore rows 92 to 192, and its x range is 72 to 272, so (150, 140) lies
        // inside it.
        assertTrue(Integer.toHexString(blue), Color.blue(blue) > 200 && Color.red(blue) < 60);
        // An exact match with opaque white shows the page background is filled rather than left
        // transparent.
        assertEquals(Color.WHITE, page.getPixel(400, 600));
        int dark = 0;
        // This band covers rows 70 to 91 and columns 72 to 199, just above the rectangle's top
        // edge at row 92. The test expects the text there, and more than 50 pixels with red below
        // 128 show that glyphs were drawn.
        for (int y = 70; y < 92; y++) {
            for (int x = 72; x < 200; x++) {
                dark += Color.red(page.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        assertTrue("text pixels: " + dark, dark > 50);
        // There are two pages, so index 2 is one past the end, and the call returns null rather
        // than throwing.
        assertNull("past the last page", service.getPageBitmap(612, 792, 2));
        service.closeDocument();
        assertEquals(0, service.getTotalPageNum());
    }

    /** encrypted-rc4.pdf is sample.pdf with the user password user1 (see StandardSecurityHandlerTest). */
    @Test
    public void opensAPasswordPdfOnlyWithItsPassword() throws Exception {
        String pdf = new File("src/test/resources/pdf/encrypted-rc4.pdf").getAbsolutePath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HanOfficeService.class);
        HanOfficeService host = Robolectric.buildService(HanOfficeService.class, intent).create().get();
        IHanOfficeService service = IHanOfficeService.Stub.asInterface(host.onBind(intent));
        assertTrue(service.initialize());
        // Without a password, openDocument reports ERR_OPEN_PASSWORD_FAIL for this file, and
        // openEncryptDocument reports the same for a wrong password.
        assertEquals(OfficeBaseService.ERR_OPEN_PASSWORD_FAIL, service.openDocument(pdf, 160f, 612, 792));
        assertEquals(OfficeBaseService.ERR_OPEN_PASSWORD_FAIL, service.openEncryptDocument(pdf, 160f, 612, 792, "wrong"));
        // With the right password the file opens to the same two pages as the plain sample and
        // draws the same blue pixel.
        assertEquals(0, service.openEncryptDocument(pdf, 160f, 612, 792, "user1"));
        assertEquals(2, service.getTotalPageNum());
        int blue = service.getPageBitmap(612, 792, 0).getPixel(150, 140);
        assertTrue(Integer.toHexString(blue), Color.blue(blue) > 200 && Color.red(blue) < 60);
        service.closeDocument();
    }
}
