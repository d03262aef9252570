// Stand-in for the HWP document engine (a JNI library: layout, pagination, rendering, search),
// which is native code that can't be had. It opens a file and reports honestly what it can tell from it
// (not found, unreadable, not an HWP 5 document, an HWPML file, a password-protected document), read with
// Apache POI's compound-file reader. It reads no text: it reports the document as blank pages, one for
// each section, of that section's paper size, which it lays out one under the other (at the open's
// resolution and the zoom, which it takes as a ratio of the current one), scrolls, paginates and draws
// blank; so it finds nothing.
package com.lordedor.office;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.LittleEndian;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class LordedorOfficeEngine {
    /** Open results, as the viewer maps them to messages. */
    static final int OK = 0;
    static final int FILE_NOT_FOUND = 2;
    static final int READ_ERROR = 3;
    static final int UNKNOWN_FORMAT = 4;
    static final int PASSWORD_REQUIRED = 11;
    static final int HWPML_NOT_SUPPORTED = 12;

    private static final byte[] OLE_SIGNATURE = {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0,
            (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1};
    private static final byte[] HWP_SIGNATURE = "HWP Document File".getBytes(StandardCharsets.US_ASCII);
    /** Bit of the file header's properties that marks a password-protected document. */
    private static final int PROPERTY_PASSWORD = 0x02;
    private static final int PROPERTY_COMPRESSED = 0x01;
    /** The record of a section's page definition (paper size, margins, orientation). */
    private static final int TAG_PAGE_DEF = 73;

    /** HWP's default paper, A4 (in HWP units), for a section whose page definition can't be read. */
    private static final int A4_WIDTH = 59528;
    private static final int A4_HEIGHT = 84188;
    /** Space around the pages on the screen, in pixels. */
    private static final int GAP = 8;

    /** The paper size of each page (one a section), in HWP units (7200 an inch). */
    private final java.util.List<int[]> mPages = new java.util.ArrayList<int[]>();
    private int mPaginated;
    private int mDpiX = 96;
    private int mDpiY = 96;

    private float mScale = 1f;
    private int mScrollX;
    private int mScrollY;
    private int mWidth;
    private int mHeight;

    public static void loadJni() {
    }

    /** The engine has no application data to install. */
    public static boolean needAppDataUpdate(InputStream timestamp, File filesDir) {
        return false;
    }

    public static void installAppData(Context context, Object listener, InputStream timestamp, File filesDir) {
    }

    /** The engine's data folder holds hnc/tmp, where the viewer copies a content: URI's or a DRM file's document. */
    public static void start(File filesDir) {
        new File(filesDir, "hnc/tmp").mkdirs();
    }

    public static void finish() {
    }

    public int open(String path, String password, int dpiX, int dpiY) {
        mPages.clear();
        mPaginated = 0;
        mScrollX = 0;
        mScrollY = 0;
        if (dpiX > 0 && dpiY > 0) {
            mDpiX = dpiX;
            mDpiY = dpiY;
        }
        if (path == null || !new File(path).isFile()) {
            return FILE_NOT_FOUND;
        }
        byte[] head = new byte[512];
        int length;
        try (InputStream in = new FileInputStream(path)) {
            length = Math.max(0, in.readNBytes(head, 0, head.length));
        } catch (IOException e) {
            return READ_ERROR;
        }
        if (startsWith(head, length, OLE_SIGNATURE)) {
            return openCompoundFile(path, password);
        }
        // HWP 3 files (the signature at the start) and anything else: the stand-in reads none of them.
        String text = new String(head, 0, length, StandardCharsets.UTF_8);
        return text.contains("<HWPML") ? HWPML_NOT_SUPPORTED : UNKNOWN_FORMAT;
    }

    /**
     * HWP 5: a compound file whose FileHeader stream holds the signature, the version and the
     * properties (offset 36: bit 0 compressed streams, bit 1 password); each section (BodyText's
     * Section0, Section1, ...) is a page, of the paper size of its page definition.
     */
    private int openCompoundFile(String path, String password) {
        try (POIFSFileSystem fs = new POIFSFileSystem(new File(path), true)) {
            DirectoryEntry root = fs.getRoot();
            if (!root.hasEntry("FileHeader")) {
                return UNKNOWN_FORMAT;
            }
            byte[] header = read(root, "FileHeader");
            if (header.length < 40 || !startsWith(header, header.length, HWP_SIGNATURE)) {
                return UNKNOWN_FORMAT;
            }
            int properties = LittleEndian.getInt(header, 36);
            if ((properties & PROPERTY_PASSWORD) != 0) {
                // The stand-in can't decrypt: it asks for the password, then can't read the body.
                return password == null || password.isEmpty() ? PASSWORD_REQUIRED : READ_ERROR;
            }
            if (root.hasEntry("BodyText")) {
                DirectoryEntry body = (DirectoryEntry) root.getEntry("BodyText");
                int[] size = {A4_WIDTH, A4_HEIGHT};
                for (int i = 0; body.hasEntry("Section" + i); i++) {
                    byte[] section = read(body, "Section" + i);
                    size = readPageDefinition((properties & PROPERTY_COMPRESSED) != 0 ? inflate(section) : section, size);
                    mPages.add(size);
                }
            }
            return OK;
        } catch (IOException | RuntimeException | DataFormatException e) {
            return READ_ERROR;
        }
    }

    private static byte[] read(DirectoryEntry dir, String name) throws IOException {
        try (InputStream in = new DocumentInputStream((DocumentEntry) dir.getEntry(name))) {
            return in.readAllBytes();
        }
    }

    private static byte[] inflate(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater(true);
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!inflater.finished() && !inflater.needsInput()) {
            int n = inflater.inflate(buffer);
            if (n == 0 && inflater.needsDictionary()) {
                break;
            }
            out.write(buffer, 0, n);
        }
        inflater.end();
        return out.toByteArray();
    }

    /**
     * Walks the section's records (tag 10 bits, level 10 bits, size 12 bits) to the page definition
     * and gives its paper size; without one, the size given.
     */
    private static int[] readPageDefinition(byte[] data, int[] given) {
        int offset = 0;
        while (offset + 4 <= data.length) {
            int header = LittleEndian.getInt(data, offset);
            offset += 4;
            int tag = header & 0x3ff;
            int size = (header >>> 20) & 0xfff;
            if (size == 0xfff && offset + 4 <= data.length) {
                size = LittleEndian.getInt(data, offset);
                offset += 4;
            }
            if (tag == TAG_PAGE_DEF && size >= 40 && offset + size <= data.length) {
                int width = LittleEndian.getInt(data, offset);
                int height = LittleEndian.getInt(data, offset + 4);
                boolean landscape = (LittleEndian.getInt(data, offset + 36) & 1) != 0;
                return landscape ? new int[] {height, width} : new int[] {width, height};
            }
            offset += size;
        }
        return given;
    }

    public void close() {
        mPages.clear();
        mPaginated = 0;
    }

    public void destroy() {
        close();
    }

    /** A page's size on the screen at the zoom, in pixels. */
    private int pixels(int page, int axis) {
        return Math.round(mPages.get(page)[axis] * (axis == 0 ? mDpiX : mDpiY) / 7200f * mScale);
    }

    /** The top of a page in the laid-out document, in pixels. */
    private int pageTop(int page) {
        int top = GAP;
        for (int i = 0; i < page; i++) {
            top += pixels(i, 1) + GAP;
        }
        return top;
    }

    private int documentWidth() {
        int width = 0;
        for (int i = 0; i < mPages.size(); i++) {
            width = Math.max(width, pixels(i, 0));
        }
        return width + 2 * GAP;
    }

    private int documentHeight() {
        return pageTop(mPages.size());
    }

    /** The view: the pages in sight, blank, on the grey around them. */
    public void drawBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.LTGRAY);
        Paint paper = whitePaint();
        int left = Math.max(0, (mWidth - documentWidth()) / 2) - mScrollX;
        for (int i = 0, top = GAP; i < mPages.size(); top += pixels(i, 1) + GAP, i++) {
            int pageLeft = left + (documentWidth() - pixels(i, 0)) / 2;
            canvas.drawRect(pageLeft, top - mScrollY, pageLeft + pixels(i, 0), top - mScrollY + pixels(i, 1), paper);
        }
    }

    /** A page is blank: its picture is white. */
    public void drawPreviewPageBitmap(Bitmap bitmap, int page, int x, int y, int width, int height) {
        new Canvas(bitmap).drawRect(x, y, x + width, y + height, whitePaint());
    }

    private static Paint whitePaint() {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        return paint;
    }

    /** Lays out up to the page given (1 the first); true while pages are left. */
    public boolean paginateTo(int page) {
        mPaginated = Math.max(mPaginated, Math.min(page, mPages.size()));
        return mPaginated < mPages.size();
    }

    public int getPaginatedCount() {
        return mPaginated;
    }

    /** The page (0 the first) under the middle of the view. */
    public int getCurrentPage() {
        int middle = mScrollY + mHeight / 2;
        int page = 0;
        while (page + 1 < mPages.size() && pageTop(page + 1) <= middle) {
            page++;
        }
        return page;
    }

    /** Scrolls the page's top to the top of the view: 0, or -1 for a page that isn't there. */
    public int setCurrentPage(int page) {
        if (page < 0 || page >= mPages.size()) {
            return -1;
        }
        scroll(0, pageTop(page) - GAP - mScrollY);
        return 0;
    }

    /** The paper size of the page, in HWP units (7200 an inch); 0 for a page that isn't there. */
    public int getPageWidth(int page) {
        return page >= 0 && page < mPages.size() ? mPages.get(page)[0] : 0;
    }

    public int getPageHeight(int page) {
        return page >= 0 && page < mPages.size() ? mPages.get(page)[1] : 0;
    }

    public boolean find(String text, boolean matchCase, boolean wholeWord) {
        return false;
    }

    public boolean findCancel() {
        return true;
    }

    public void setOption(int option, int value) {
    }

    public void setGeometry(int x, int y, int width, int height) {
        mWidth = width;
        mHeight = height;
        scroll(0, 0);
    }

    public float getScale() {
        return mScale;
    }

    /** Zooms by the ratio given (2: twice the current zoom), keeping the focus point in place. */
    public void zoom(float ratio, int focusX, int focusY) {
        mScale *= ratio;
        mScrollX = Math.round((mScrollX + focusX) * ratio) - focusX;
        mScrollY = Math.round((mScrollY + focusY) * ratio) - focusY;
        scroll(0, 0);
    }

    /** Scrolls by the distance given, within the document. */
    public void scroll(int dx, int dy) {
        mScrollX = Math.max(0, Math.min(mScrollX + dx, documentWidth() - mWidth));
        mScrollY = Math.max(0, Math.min(mScrollY + dy, documentHeight() - mHeight));
    }

    /** How far down the document the view is: 0 at the top, 1 at the end. */
    public float getPosition() {
        int range = documentHeight() - mHeight;
        return range > 0 ? mScrollY / (float) range : 0;
    }

    public void setPosition(float position) {
        int range = documentHeight() - mHeight;
        scroll(0, Math.round(Math.max(0, Math.min(1, position)) * Math.max(0, range)) - mScrollY);
    }

    public int getScrollX() {
        return mScrollX;
    }

    public int getScrollY() {
        return mScrollY;
    }

    /** The laid-out document's extent, the view's at least. */
    public int getScrollWidth() {
        return Math.max(mWidth, documentWidth());
    }

    public int getScrollHeight() {
        return Math.max(mHeight, documentHeight());
    }

    private static boolean startsWith(byte[] data, int length, byte[] prefix) {
        if (length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
