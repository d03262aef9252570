/*
 * Drives the Calc page-image service the way a binding app would. It writes a chart workbook to a
 * temporary file, builds the service under Robolectric, binds with a plain intent and calls
 * initialize before openDocument. The first test checks a drawn page for dark text pixels and
 * coloured chart pixels. It also checks that the saved PNG equals the in-memory bitmap, that the
 * same service's thumbnail binder draws at the asked width, and that closing drops the page count
 * to 0. The second test checks that close followed by open gives the same pages again. Native
 * graphics mode makes the bitmaps hold real pixels for the checks to read.
 */
package com.lordedor.office.service.hcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lordedor.office.service.IHanOfficeService;
import com.lordedor.office.service.IThumbnail;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** H6: another app binds the Calc service and gets a workbook's pages as images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HanOfficeServiceTest {

    /**
     * TemporaryFolder gives each test a fresh directory that is deleted afterwards, so the
     * workbook, page files and thumbnail go with it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void drawsTheWorkbookPagesWithTheirCellsAndCharts() throws Exception {
        // The test expects these workbook bytes to hold one sheet named Data that has a chart.
        File book = folder.newFile("charts.xlsx");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(com.tf.cvchart.ChartTestFiles.makeXlsx());
        }
        // no "version" extra: the 1.x binder of page images
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HanOfficeService.class);
        // create() runs the service's onCreate before onBind, the same order as a real bind.
        HanOfficeService host = Robolectric.buildService(HanOfficeService.class, intent).create().get();
        // For a binder in the same process, asInterface returns the local stub, so every call
        // below runs synchronously on this thread.
        IHanOfficeService service = IHanOfficeService.Stub.asInterface(host.onBind(intent));
        // Every test here follows the order initialize, openDocument, queries, closeDocument.
        assertTrue(service.initialize());
        // openDocument returns 0 on success, and the page size it gets here is 800 by 1100.
        assertEquals(0, service.openDocument(book.getPath(), 160f, 800, 1100));
        assertEquals(1, service.getSheetCount());
        assertTrue("pages", service.getTotalPageNum() > 0);
        assertEquals("Data", service.getSheetName(0));

        // Page indexes start at 0.
        Bitmap page = service.getPageBitmap(800, 1100, 0);
        File png = new File("target/hcell-page-h6.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // dark counts nearly opaque pixels whose red, green and blue sum below 200, such as black
        // text. A white pixel sums to 765 and is never counted.
        int dark = 0;
        int coloured = 0;
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                int c = page.getPixel(x, y);
                if (Color.alpha(c) > 200 && Color.red(c) + Color.green(c) + Color.blue(c) < 200) {
                    dark++;
                }
                // coloured counts pixels whose red and blue differ by more than 60. Grey and white
                // have equal channels and never count; a blue pixel (30, 60, 200) differs by 170
                // and does.
                if (Math.abs(Color.red(c) - Color.blue(c)) > 60) {
                    coloured++;
                }
            }
        }
        // The thresholds of 100 and 500 pixels only rule out a blank page or a page without the
        // chart.
        assertTrue("the cells' text on the page: " + dark, dark > 100);
        assertTrue("the chart's coloured series on the page: " + coloured, coloured > 500);

        // The same page is drawn into a file under the given directory, and its path comes back.
        String path = service.getPathPageBitmap(800, 1100, 0, folder.getRoot() + "/pages");
        assertNotNull(path);
        Bitmap file = BitmapFactory.decodeFile(path);
        assertEquals(800, file.getWidth());
        // sameAs compares size, config and every pixel, so the file holds the very image that
        // getPageBitmap gave.
        assertTrue(file.sameAs(page));

        // "thumbnail-only": the same intent's converter (extras aside) gives the first page's thumbnail
        Intent thumbnailIntent = new Intent(intent).putExtra("version", "thumbnail-only");
        // The version extra chooses which binder onBind returns: with "thumbnail-only" it is an
        // IThumbnail rather than an IHanOfficeService.
        IThumbnail thumbnails = IThumbnail.Stub.asInterface(host.onBind(thumbnailIntent));
        // The thumbnail is taken from the book's path, not from the open document, at a width of
        // 400.
        String thumbnail = thumbnails.getThumbnail(book.getPath(), folder.getRoot() + "/thumb.png", 400);
        assertNotNull(thumbnail);
        assertEquals(400, BitmapFactory.decodeFile(thumbnail).getWidth());
        service.closeDocument();
        assertEquals(0, service.getTotalPageNum());
    }

    /** A workbook closed and opened again at the same size has its pages again. */
    @Test
    public void reopensAClosedWorkbook() throws Exception {
        File book = folder.newFile("charts.xlsx");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(com.tf.cvchart.ChartTestFiles.makeXlsx());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HanOfficeService.class);
        HanOfficeService host = Robolectric.buildService(HanOfficeService.class, intent).create().get();
        IHanOfficeService service = IHanOfficeService.Stub.asInterface(host.onBind(intent));
        assertTrue(service.initialize());
        assertEquals(0, service.openDocument(book.getPath(), 160f, 800, 1100));
        int pages = service.getTotalPageNum();
        service.closeDocument();
        // A second openDocument after closeDocument must also return 0 and build the same number
        // of pages.
        assertEquals(0, service.openDocument(book.getPath(), 160f, 800, 1100));
        assertEquals(pages, service.getTotalPageNum());
        assertNotNull(service.getPageBitmap(800, 1100, 0));
    }
}
