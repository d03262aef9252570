/*
 * Serves RoBinary reads straight from one array, with no file involved. Changes made to the array
 * later show through every read. byteAt indexes it directly, so a bad position throws
 * ArrayIndexOutOfBoundsException.
 */
package com.seltatec.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A binary over a byte array, which is kept as given.
 */
public class ByteArrayRoBinary extends RoBinary {

    public final byte[] source;

    public ByteArrayRoBinary(byte[] source) {
        if (source == null) {
            throw new NullPointerException();
        }
        this.source = source;
    }

    @Override
    public byte byteAt(int pos) {
        return source[pos];
    }

    @Override
    public int getSize() {
        return source.length;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(source);
    }

    @Override
    public byte[] getBytes(int pos, int len) {
        // Example: with 10 bytes, pos 8 and len 5 give n 2, which copies bytes 8 and 9.
        int n = Math.max(0, Math.min(len, source.length - pos));
        byte[] data = new byte[n];
        System.arraycopy(source, pos, data, 0, n);
        return data;
    }

    @Override
    public byte[] readAll() {
        // Returns a clone, so changing the result leaves source as it was.
        return source.clone();
    }
}
