/*
 * Reads a VirtualStream as an InputStream by keeping its own byte position and passing it to every
 * block read. Seek, skip, mark and reset therefore only change that number.
 */
package com.tf.fastole2;

import com.tf.io.Seekable;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream over the blocks of an OLE stream, whose position can be set.
 */
final class PdfEncrypter extends InputStream implements Seekable {

    private final VirtualStream stream;
    private int position;
    private int mark;

    PdfEncrypter(VirtualStream stream) {
        this.stream = stream;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        // Masking with 0xff gives 0 to 255, so a byte of 0xFF is not mistaken for the end value
        // -1.
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int n = stream.read(position, b, off, len);
        if (n > 0) {
            position += n;
        }
        return n;
    }

    @Override
    public long skip(long n) {
        // Skips no further than what is left: with size 100 at position 90, skip(50) moves 10, and
        // a negative n moves nothing.
        int k = (int) Math.max(0, Math.min(n, stream.size - position));
        position += k;
        return k;
    }

    @Override
    public int available() {
        return Math.max(0, stream.size - position);
    }

    @Override
    public void seek(long pos) {
        position = (int) pos;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public synchronized void mark(int readlimit) {
        mark = position;
    }

    @Override
    public synchronized void reset() {
        position = mark;
    }
}
