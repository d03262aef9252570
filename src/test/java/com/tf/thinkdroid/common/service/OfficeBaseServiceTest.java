/*
 * Checks, under Robolectric with native graphics so that bitmaps hold real pixels, that a service
 * built on OfficeBaseService turns a converter's pages into image files through both of its bound
 * interfaces. BluePages is the converter: it opens a path that names a regular file with 0 and any
 * other path with -10, and renders every page as a solid blue bitmap of the requested size.
 * BlueService hands out a new BluePages from getCoreConverter. Heard turns each SDK callback into
 * one text line in a blocking queue, and assertBlue decodes a written image and checks its size
 * and colour.
 */
package com.tf.thinkdroid.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lordedor.office.service.IHanOfficeService;
import com.samsung.android.sdk.office.aidl.SofficeHyperlink;
import com.samsung.android.sdk.office.aidl.b;
import com.samsung.android.sdk.office.aidl.c;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The document service's binders hand a converter's pages out as image files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfficeBaseServiceTest {

    /**
     * The JUnit rule gives each test a fresh directory and deletes it afterwards, so the documents
     * and page images never outlive one test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A converter of one-page documents whose page is plain blue. */
    static final class BluePages implements CoreConverter {
        public void closeDocument() { }
        public int cancel() { return 0; }
        public int saveDocument(String path) { return -1; }
        public int getTotalPageNum() { return 1; }
        public int getDocumentType() { return 3; }
        public int getSheetCount() { return 1; }
        public int getSheetNumOfPage(int page) { return 0; }
        public int getSheetPageOfPage(int page) { return page; }
        public String getSheetName(int index) { return "Sheet1"; }
        public String getSheetNameWithIndex(int index) { return "Sheet1"; }
        public String getSlideNoteString(int page) { return null; }
        public int openDocument(String path, float density, int width, int height, String pwd, long limit) {
            // File.isFile is false for a missing path and for a directory, so both open with -10,
            // the code the first test expects for missing.xlsx.
            return new File(path).isFile() ? 0 : -10;
        }
        public boolean initialize(boolean maxSizeEnabled) { return true; }
        public PageExtract getPageExtract(int page, int width, int height, String fileName, int color, boolean ole) {
            // Page number, file name, colour and ole are ignored: every page is the same width by
            // height ARGB_8888 bitmap erased to blue, wrapped with a null second value.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            return new PageExtract(bitmap, null);
        }
        public int insertPageAfter(int page) { return -1; }
        public boolean newDocument(int width, int height) { return true; }
        public int insertImage(int page, String path, Bitmap bitmap) { return -1; }
        public void unInitialize() { }
        public Bitmap getThumbnail(String path) { return null; }
    }

    /**
     * Public and static with the default constructor, so that Robolectric.buildService can create
     * the service itself.
     */
    public static final class BlueService extends OfficeBaseService {
        @Override
        public CoreConverter getCoreConverter(Intent intent) {
            return new BluePages();
        }
    }

    /** What the SDK client hears, one line per call. */
    static final class Heard implements c {
        /**
         * A blocking queue lets each test wait up to ten seconds per line; poll returns null on
         * timeout, so a callback that never comes fails the equality check instead of hanging.
         */
        final LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<String>();
        public void a(int result) { calls.add("open " + result); }
        /**
         * Links and ole are left out of the line; result 0 for page 0 at 120 by 90 gives "page 0 0
         * <path> 120x90".
         */
        public void a(int result, int page, String path, SofficeHyperlink[] links, String ole, int w, int h) {
            calls.add("page " + result + " " + page + " " + path + " " + w + "x" + h);
        }
        public void a(int result, int page) { calls.add("insert " + result); }
        public void b(int result) { calls.add("close " + result); }
        public void c(int result) { calls.add("create " + result); }
        public void d(int result) { calls.add("save " + result); }
    }

    private static void assertBlue(String path, int width, int height) {
        // decodeFile gives null when the file is absent or not an image, which assertNotNull
        // reports with the path.
        Bitmap written = BitmapFactory.decodeFile(path);
        assertNotNull(path, written);
        assertEquals(width, written.getWidth());
        assertEquals(height, written.getHeight());
        // Pixel (1, 1) lies inside even a small image, so any written size still yields a blue
        // sample.
        assertEquals(Color.BLUE, written.getPixel(1, 1));
    }

    @Test
    public void sdkClientOpensAndExtractsAPage() throws Exception {
        File doc = tmp.newFile("book.xlsx");
        BlueService service = Robolectric.buildService(BlueService.class).create().get();
        b sdk = b.a.asInterface(service.onBind(new Intent("sdk").putExtra("version", "soffice2.1")));
        Heard heard = new Heard();
        sdk.a(heard);
        sdk.a(new File(doc.getParent(), "missing.xlsx").getPath(), 120, 90, 1f, null, 0L);
        // The path is not a file, so BluePages.openDocument returns -10, which Heard's
        // one-argument a records as "open -10".
        assertEquals("open -10", heard.calls.poll(10, TimeUnit.SECONDS));
        sdk.a(doc.getPath(), 120, 90, 1f, null, 0L);
        assertEquals("open 0", heard.calls.poll(10, TimeUnit.SECONDS));
        // Nothing creates the pages folder, so the image is expected to appear under a folder that
        // did not exist before the call.
        String out = new File(tmp.getRoot(), "pages/p0.png").getPath();
        sdk.a(0, 120, 90, out, 0, 100, false);
        assertEquals("page 0 0 " + out + " 120x90", heard.calls.poll(10, TimeUnit.SECONDS));
        assertBlue(out, 120, 90);
        assertEquals(1, sdk.d());
    }

    @Test
    public void pageImageGoesInAFolderByPageNumber() throws Exception {
        File doc = tmp.newFile("deck.pptx");
        BlueService service = Robolectric.buildService(BlueService.class).create().get();
        IHanOfficeService office = IHanOfficeService.Stub.asInterface(service.onBind(new Intent("v1")));
        assertTrue(office.initialize());
        assertEquals(0, office.openDocument(doc.getPath(), 1f, 64, 48));
        File folder = new File(tmp.getRoot(), "out");
        // Page 3 is asked for although BluePages reports one page; its blue bitmap ignores the
        // page number, so only the file name changes.
        String written = office.getPathPageBitmap(64, 48, 3, folder.getPath());
        // The name is the page number plus .png inside the given folder, returned as an absolute
        // path: page 3 in out gives out/3.png.
        assertEquals(new File(folder, "3.png").getAbsolutePath(), written);
        assertBlue(written, 64, 48);
    }

    @Test
    public void newDocumentReportsTheConvertersOutcome() throws Exception {
        BlueService service = Robolectric.buildService(BlueService.class).create().get();
        IHanOfficeService office = IHanOfficeService.Stub.asInterface(service.onBind(new Intent("v1")));
        assertTrue(office.initialize());
        // BluePages.newDocument returns true, so this expects that outcome passed straight back.
        assertTrue(office.newDocument(64, 48));
    }
}
