/*
 * Exercises the Write page-image service through its AIDL interface, using two documents in one
 * bound session. The first is a docx built with Apache POI whose two page breaks give three pages.
 * The second is a text file that a form feed splits into two pages. Each document is opened, paged
 * and closed before the next one is opened, and after the last close the page count reads 0.
 */
package com.lordedor.office.service.hwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lordedor.office.service.IHanOfficeService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H6: another app binds the Write service and gets a document's page count and page images. */
@RunWith(RobolectricTestRunner.class)
public class HanOfficeServiceTest {

    /**
     * A fresh directory for each test, holding both source files and the page images.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void givesTheDocumentsPagesAsImages() throws Exception {
        File docx = folder.newFile("three.docx");
        try (XWPFDocument document = new XWPFDocument(); FileOutputStream out = new FileOutputStream(docx)) {
            // The text goes in the first paragraph, and each of the next two paragraphs carries a
            // page break. The first break ends page 1 and the second ends page 2, which makes
            // three pages.
            document.createParagraph().createRun().setText("One");
            document.createParagraph().createRun().addBreak(BreakType.PAGE);
            document.createParagraph().createRun().addBreak(BreakType.PAGE);
            document.write(out);
        }
        File txt = folder.newFile("two.txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            // The form feed \f separates pages, so "first" falls on page 1 and "second" on page 2.
            out.write("first\fsecond".getBytes(StandardCharsets.UTF_8));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HanOfficeService.class);
        HanOfficeService host = Robolectric.buildService(HanOfficeService.class, intent).create().get();
        IHanOfficeService service = IHanOfficeService.Stub.asInterface(host.onBind(intent));
        assertTrue(service.initialize());

        // The 600 by 800 page size is passed here and again to each bitmap call, and the checks
        // below expect bitmaps of exactly that size.
        assertEquals(0, service.openDocument(docx.getPath(), 160f, 600, 800));
        assertEquals(3, service.getTotalPageNum());
        // Index 2 is the third and last page, since indexes start at 0.
        Bitmap page = service.getPageBitmap(600, 800, 2);
        assertEquals(600, page.getWidth());
        assertEquals(800, page.getHeight());
        // The page file is drawn at the same size as the bitmap, and decoding it gives back the
        // width of 600.
        String path = service.getPathPageBitmap(600, 800, 1, folder.getRoot() + "/pages");
        assertNotNull(path);
        assertEquals(600, BitmapFactory.decodeFile(path).getWidth());
        // The same service instance is reused for the text file, so the docx is closed first.
        service.closeDocument();

        assertEquals(0, service.openDocument(txt.getPath(), 160f, 600, 800));
        assertEquals(2, service.getTotalPageNum());
        // Index 1 is the text file's second and last page.
        assertNotNull(service.getPageBitmap(600, 800, 1));
        service.closeDocument();
        assertEquals(0, service.getTotalPageNum());
    }
}
