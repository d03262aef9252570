/*
 * Keeps a byte array, set directly or copied from a stream, and checks it in a fixed order. The
 * order is the UTF-8 mark, then the UTF-16 big-endian mark, the UTF-16 little-endian mark, and
 * finally a UTF-8 well-formedness scan. Every match has confidence 100; a failure is null rather
 * than a low-confidence guess.
 */
package com.tf.common.i18n;

import com.seltatec.io.EntryNames;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells the encoding of a text from its first bytes: a byte order mark names it; bytes that are
 * all well-formed UTF-8 (plain ASCII included) are UTF-8. Anything else has no match, and the
 * user is asked.
 */
public class CharsetDetector {
    /**
     * Never null: setBytes replaces null with an empty array. On no bytes, detect returns UTF-8,
     * since the scan finds nothing wrong.
     */
    private byte[] bytes = new byte[0];

    public void setBytes(byte[] bytes) {
        this.bytes = bytes != null ? bytes : new byte[0];
    }

    public void setInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The copied contents replace any bytes set before.
        EntryNames.copy(in, out);
        setBytes(out.toByteArray());
    }

    /** The encoding of the text, or null when it can't be told. */
    public CharsetMatch detect() {
        byte[] b = bytes;
        if (b.length >= 3 && (b[0] & 0xff) == 0xEF && (b[1] & 0xff) == 0xBB && (b[2] & 0xff) == 0xBF) {
            return new CharsetMatch("UTF-8", 100);
        }
        if (b.length >= 2 && (b[0] & 0xff) == 0xFE && (b[1] & 0xff) == 0xFF) {
            return new CharsetMatch("UTF-16BE", 100);
        }
        if (b.length >= 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xFE) {
            return new CharsetMatch("UTF-16LE", 100);
        }
        return isUtf8(b) ? new CharsetMatch("UTF-8", 100) : null;
    }

    /** Whether the bytes are well-formed UTF-8; a sequence cut off at the end still counts. */
    private static boolean isUtf8(byte[] b) {
        int i = 0;
        while (i < b.length) {
            int c = b[i] & 0xff;
            int follow;
            if (c < 0x80) {
                follow = 0;
            } else if (c >= 0xC2 && c <= 0xDF) {
                follow = 1;
            } else if (c >= 0xE0 && c <= 0xEF) {
                follow = 2;
            } else if (c >= 0xF0 && c <= 0xF4) {
                follow = 3;
            } else {
                return false;
            }
            for (int k = 1; k <= follow; k++) {
                // A sequence one byte short still passes, e.g. 41 E3 81 returns true because the
                // buffer ends before the second follower.
                if (i + k >= b.length) {
                    return true;
                }
                // Each follower must have the form 10xxxxxx, e.g. C3 A9 passes, but C3 41 fails
                // since 0x41 & 0xC0 is 0x40.
                if ((b[i + k] & 0xC0) != 0x80) {
                    return false;
                }
            }
            i += follow + 1;
        }
        return true;
    }
}
