/*
 * Reads an input stream into a byte buffer and decodes little-endian integers from it. loadBuffer
 * fills the start of the buffer with exactly length bytes and resets pos, then readInt32 and
 * readUInt16 consume bytes from pos onward.
 */
package com.tf.common.filter.crypto;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

final class ByteReader {
    public InputStream input;
    public byte[] buffer;
    public int pos;
    public int length;

    ByteReader(InputStream in, int bufferSize) {
        this.input = in;
        buffer = new byte[8228];
    }

    final void readBytes(byte[] buffer, int position, int count) throws IOException {
        int done = 0;
        while (done < count) {
            // read may return fewer bytes than asked, so this loops until count bytes have
            // arrived; if the stream ends first, it throws EOFException.
            int n = input.read(buffer, position + done, count - done);
            if (n < 0) {
                throw new EOFException();
            }
            done += n;
        }
    }

    final void loadBuffer(int length) throws IOException {
        readBytes(this.buffer, 0, length);
        pos = 0;
        this.length = length;
    }

    public final int readInt32() {
        // Example: the bytes 01 02 00 00 give 0x0201, which is 513.
        int v = buffer[pos] & 0xff;
        v |= (buffer[pos + 1] & 0xff) << 8;
        v |= (buffer[pos + 2] & 0xff) << 0x10;
        v |= (buffer[pos + 3] & 0xff) << 0x18;
        pos += 4;
        return v;
    }

    public final int readUInt16() {
        int v = buffer[pos] & 0xff;
        v |= (buffer[pos + 1] & 0xff) << 8;
        pos += 2;
        return v;
    }
}
