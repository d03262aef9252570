/*
 * Reads a byte range from the underlying file at an absolute offset, looping until the range is
 * full or the file ends.
 */
package com.tf.fastole2;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads runs of blocks from the file of an OLE compound file.
 */
final class BlockReader {

    private BlockReader() {
    }

    /**
     * Reads up to length bytes at offsetInFile; fewer at the end of the file. Returns the number
     * read, or -1 when the offset is at or past the end.
     */
    static int read(RandomAccessFile source, int offsetInFile, byte[] buffer, int offset, int length)
            throws IOException {
        // Every call seeks first, so the result does not depend on where the file pointer was
        // left.
        source.seek(offsetInFile);
        int total = 0;
        // RandomAccessFile.read may return fewer bytes than asked for, so it is called again until
        // the range is full or it reports the end.
        while (total < length) {
            int n = source.read(buffer, offset + total, length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        // -1 only when nothing at all was read; a short read returns its count, and a length of 0
        // returns 0.
        return total == 0 && length > 0 ? -1 : total;
    }
}
