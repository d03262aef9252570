/*
 * Presents several RoBinary children as one read-only byte sequence laid end to end. Single-byte
 * access walks the children and subtracts each one's size. Bulk reads go through a
 * CompoundBinaryInputStream built over the same array. Zero or negative child sizes count as empty
 * in both getSize and byteAt.
 */
package com.seltatec.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Binary combining contents of other RoBinary
 */
public class CompoundRoBinary extends RoBinary {

    private RoBinary[] binaries;

    public CompoundRoBinary(RoBinary... binaries) {
        // The varargs array itself is kept, not copied, so later changes to it change this
        // binary's contents.
        if (binaries == null) {
            throw new NullPointerException();
        }
        this.binaries = binaries;
    }

    @Override
    public final byte[] getBytes(int offset, int length) {
        byte[] result = new byte[length];
        // Each call opens a fresh stream and closes it in finally. The stream is moved forward to
        // offset, and then up to length bytes are read; bytes past the end of the data stay zero.
        InputStream is = getInputStream();
        try {
            if (offset > 0) {
                long skipped = 0;
                while (skipped < offset) {
                    long n = is.skip(offset - skipped);
                    // When skip makes no progress, one byte is read instead, so the loop either
                    // advances or stops at end of stream.
                    if (n <= 0) {
                        if (is.read() < 0) {
                            break;
                        }
                        n = 1;
                    }
                    skipped += n;
                }
            }
            int read = 0;
            while (read < length) {
                int n = is.read(result, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            EntryNames.closeQuietly(is);
        }

        return result;
    }

    @Override
    public final byte byteAt(int pos) {
        RoBinary[] binaries = this.binaries;
        for (int j = 0, length = binaries.length; j < length; j++) {
            int size = binaries[j].getSize();
            if (pos < size) {
                return binaries[j].byteAt(pos);
            }
            // Example with sizes 3 and 5 and pos 4: the first child fails pos < 3, pos becomes 1,
            // and the second child returns its byte 1.
            pos -= Math.max(size, 0);
        }

        // Reached when pos is at or past the summed size.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public final void reset() {
        for (RoBinary binary : binaries) {
            binary.reset();
        }
    }

    @Override
    public final InputStream getInputStream() {
        return new CompoundBinaryInputStream(binaries);
    }

    @Override
    public final byte[] toByteArray() {
        return readAll();
    }

    @Override
    public final int getSize() {
        int size = 0;
        for (RoBinary binary : binaries) {
            int s = binary.getSize();
            if (s > 0) {
                size += s;
            }
        }
        return size;
    }

    @Override
    public final boolean hasData() {
        // False for an empty array; true as soon as any child reports data.
        boolean b = false;
        for (int i = 0; i < binaries.length; i++) {
            if (binaries[i].hasData()) {
                b = true;
                break;
            }
        }
        return b;
    }

}
