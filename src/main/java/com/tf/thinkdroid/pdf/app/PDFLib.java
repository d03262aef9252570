/*
 * Keeps an open file and its password until printing asks for the bytes, then streams the whole
 * file, from its start, into the given output.
 */
package com.tf.thinkdroid.pdf.app;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * The document as printing reads it: the PDF file, opened for reading, with its password. The
 * print adapter hands the file itself to the print service.
 */
final class PDFLib {
    private RandomAccessFile file;
    String password;

    void openDocument(RandomAccessFile file, String password) {
        this.file = file;
        this.password = password;
    }

    /** Copies the whole file to out; false when no file is open. */
    boolean writeTo(OutputStream out) throws IOException {
        if (file == null) {
            return false;
        }
        byte[] buffer = new byte[65536];
        // Rewinding lets every call copy the full file, wherever an earlier read left the
        // position.
        file.seek(0);
        int n;
        while ((n = file.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return true;
    }
}
