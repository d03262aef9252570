/*
 * Gives RoBinary access to one file. byteAt and getBytes share a single RandomAccessFile that
 * access opens lazily. getInputStream opens a separate buffered stream on each call, which the
 * caller closes. dispose and reset close the shared handle, and the next random read opens it
 * again. I/O errors become RuntimeExceptions, since the RoBinary methods declare none.
 */
package com.seltatec.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * A binary over a file. Random reads go through a RandomAccessFile opened on first use.
 */
public class FileRoBinary extends RoBinary {

    public final File srcFile;

    private RandomAccessFile raf;

    public FileRoBinary(File file) {
        if (file == null) {
            throw new NullPointerException();
        }
        this.srcFile = file;
    }

    private synchronized RandomAccessFile access() throws IOException {
        if (raf == null) {
            raf = new RandomAccessFile(srcFile, "r");
        }
        return raf;
    }

    /**
     * Synchronized with getBytes and dispose because they share one file position; a seek and its
     * read must not interleave with another thread's.
     */
    @Override
    public synchronized byte byteAt(int pos) {
        try {
            RandomAccessFile f = access();
            f.seek(pos);
            int b = f.read();
            // read returns -1 past the end, so a position at or beyond the file length throws
            // instead of returning a byte.
            if (b < 0) {
                throw new IndexOutOfBoundsException("position " + pos + " of " + srcFile);
            }
            return (byte) b;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public synchronized byte[] getBytes(int pos, int len) {
        try {
            RandomAccessFile f = access();
            // Example: for a 10-byte file, pos 8 and len 5 give n 2; a pos past the end gives n 0
            // and an empty array.
            int n = (int) Math.max(0, Math.min(len, f.length() - pos));
            byte[] data = new byte[n];
            f.seek(pos);
            f.readFully(data);
            return data;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getSize() {
        // Asks the file system on each call without opening the shared handle, so it follows the
        // file if the file changes.
        return (int) srcFile.length();
    }

    @Override
    public InputStream getInputStream() {
        try {
            return new BufferedInputStream(new FileInputStream(srcFile));
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public synchronized void reset() {
        dispose();
    }

    @Override
    public synchronized void dispose() {
        EntryNames.closeQuietly(raf);
        raf = null;
    }

    @Override
    public String toString() {
        return "FileRoBinary[" + srcFile + "]";
    }
}
