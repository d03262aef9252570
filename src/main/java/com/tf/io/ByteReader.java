/*
 * Reads bytes from the highest index down into a long, then sign-extends from the width read.
 */
package com.tf.io;

/**
 * Little-endian numbers in a byte array (the byte order of the Office binary formats).
 */
public final class ByteReader {

    private ByteReader() {
    }

    /** The signed number of length bytes (1 to 8) at index. */
    public static long readNumber(byte[] s, int index, int length) {
        long v = 0;
        for (int i = length - 1; i >= 0; i--) {
            v = v << 8 | (s[index + i] & 0xff);
        }
        int shift = 64 - 8 * length;
        // Shifting left and then arithmetically right spreads the top bit: bytes FF FF with length
        // 2 give 0xFFFF, then -1. With 8 bytes no shift is needed.
        return shift > 0 ? v << shift >> shift : v;
    }

    /** The unsigned 32-bit number at index. */
    public static long readUnsignedInt(byte[] s, int index) {
        return readNumber(s, index, 4) & 0xffffffffL;
    }
}
