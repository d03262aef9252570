// Stand-in for the HWP document engine (a JNI library: layout, pagination, rendering, search),
// which is native code that can't be had. It opens a file and reports honestly what it can tell from it
// (not found, unreadable, not an HWP 5 document, an HWPML file, a password-protected document; the paper
// size of the first section, read with Apache POI's compound-file reader); it lays out and draws no
// pages, so it paginates nothing and finds nothing.
package com.lordedor.office;

import android.content.Context;
import android.graphics.Bitmap;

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

    private int mPageWidth;
    private int mPageHeight;

    private float mScale = 1f;
    private float mPosition;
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

    public static void start(File filesDir) {
    }

    public static void finish() {
    }

    public int open(String path, String password, int dpiX, int dpiY) {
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
     * properties (offset 36: bit 0 compressed streams, bit 1 password); the first section's page
     * definition gives the paper size.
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
                if (body.hasEntry("Section0")) {
                    byte[] section = read(body, "Section0");
                    readPageDefinition((properties & PROPERTY_COMPRESSED) != 0 ? inflate(section) : section);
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

    /** Walks the section's records (tag 10 bits, level 10 bits, size 12 bits) to the page definition. */
    private void readPageDefinition(byte[] data) {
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
                mPageWidth = landscape ? height : width;
                mPageHeight = landscape ? width : height;
                return;
            }
            offset += size;
        }
    }

    public void close() {
    }

    public void destroy() {
        close();
    }

    /** No page is laid out, so nothing is drawn. */
    public void drawBitmap(Bitmap bitmap, int x, int y, int width, int height) {
    }

    public void drawPreviewPageBitmap(Bitmap bitmap, int page, int x, int y, int width, int height) {
    }

    public boolean paginateTo(int page) {
        return false;
    }

    public int getPaginatedCount() {
        return 0;
    }

    public int getCurrentPage() {
        return 0;
    }

    public int setCurrentPage(int page) {
        return -1;
    }

    /** The paper size of the first section, in HWP units (7200 an inch); 0 when unknown. */
    public int getPageWidth(int page) {
        return mPageWidth;
    }

    public int getPageHeight(int page) {
        return mPageHeight;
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
    }

    public float getScale() {
        return mScale;
    }

    public void zoom(float scale, int focusX, int focusY) {
        mScale = scale;
    }

    public void scroll(int dx, int dy) {
    }

    public float getPosition() {
        return mPosition;
    }

    public void setPosition(float position) {
        mPosition = position;
    }

    public int getScrollX() {
        return 0;
    }

    public int getScrollY() {
        return 0;
    }

    /** Nothing is laid out, so the scrollable extent is the view itself. */
    public int getScrollWidth() {
        return mWidth;
    }

    public int getScrollHeight() {
        return mHeight;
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
