/*
 * Presents several RoBinary objects as one InputStream. next closes the current binary's stream
 * and opens the next non-empty one, and both read methods move on whenever the current stream
 * ends. index starts before the first binary and close pushes it past the last, so every read
 * after close returns -1.
 */
package com.seltatec.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the given binaries one after another, as one stream.
 */
public class CompoundBinaryInputStream extends InputStream {

    private final RoBinary[] binaries;
    private int index = -1;
    private InputStream current;

    public CompoundBinaryInputStream(RoBinary[] binaries) {
        this.binaries = binaries;
    }

    private boolean next() throws IOException {
        if (current != null) {
            current.close();
            current = null;
        }
        // Empty binaries are skipped without opening a stream; for example sizes 3, 0 and 2 read
        // as 5 bytes, and the second binary is never opened.
        while (++index < binaries.length) {
            if (binaries[index].getSize() > 0) {
                current = binaries[index].getInputStream();
                return true;
            }
        }
        return false;
    }

    @Override
    public int read() throws IOException {
        while (current != null || next()) {
            int b = current.read();
            if (b >= 0) {
                return b;
            }
            if (!next()) {
                break;
            }
        }
        return -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        while (current != null || next()) {
            int n = current.read(b, off, len);
            // Since len is not 0 here, a result below 1 is taken as the end of this binary, and
            // the loop moves to the next one instead of reporting the end of the whole stream.
            if (n > 0) {
                return n;
            }
            if (!next()) {
                break;
            }
        }
        return -1;
    }

    @Override
    public void close() throws IOException {
        if (current != null) {
            current.close();
            current = null;
        }
        index = binaries.length;
    }
}
