// Stand-in for the HWP document engine (libhancomoffice JNI: layout, pagination, rendering, search),
// which is native code that can't be had. It opens a file and reports honestly what it can tell from the
// file's header (not found, unreadable, not an HWP document, an HWPML file, a password-protected
// document); it lays out and draws no pages, so it paginates nothing and finds nothing.
package com.lordedor.office;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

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
        byte[] data;
        try (InputStream in = new FileInputStream(path)) {
            data = in.readAllBytes();
        } catch (IOException e) {
            return READ_ERROR;
        }
        int result;
        if (startsWith(data, 0, OLE_SIGNATURE)) {
            // HWP 5: a compound file whose FileHeader stream holds the signature, the version and the
            // properties word (offset 36).
            int header = indexOf(data, HWP_SIGNATURE);
            if (header < 0 || header + 40 > data.length) {
                return UNKNOWN_FORMAT;
            }
            int properties = (data[header + 36] & 0xff) | (data[header + 37] & 0xff) << 8;
            if ((properties & PROPERTY_PASSWORD) == 0) {
                result = OK;
            } else {
                // The stand-in can't decrypt: it asks for the password, then can't read the body.
                result = password == null || password.isEmpty() ? PASSWORD_REQUIRED : READ_ERROR;
            }
        } else if (startsWith(data, 0, HWP_SIGNATURE)) {
            result = OK; // HWP 3
        } else {
            String head = new String(data, 0, Math.min(data.length, 512), StandardCharsets.UTF_8);
            result = head.contains("<HWPML") ? HWPML_NOT_SUPPORTED : UNKNOWN_FORMAT;
        }
        return result;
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

    public int getPageWidth(int page) {
        return 0;
    }

    public int getPageHeight(int page) {
        return 0;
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

    private static boolean startsWith(byte[] data, int offset, byte[] prefix) {
        if (data.length < offset + prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[offset + i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    private static int indexOf(byte[] data, byte[] needle) {
        for (int i = 0; i + needle.length <= data.length; i++) {
            if (startsWith(data, i, needle)) {
                return i;
            }
        }
        return -1;
    }
}
