/*
 * Encodes bytes as Base64 and, when a positive line length is set, breaks the text into lines of
 * that length.
 */
package com.tf.common.util.algo;

import java.util.Base64;

/**
 * Bytes to Base64 text, in lines of at most the given length (no breaks for 0).
 */
public class Base64Encoder {

    private final int lineLength;

    public Base64Encoder(int lineLength) {
        this.lineLength = lineLength;
    }

    public String encode(byte[] data) {
        // The text is encoded without breaks first, then cut into lines.
        String s = Base64.getEncoder().encodeToString(data);
        if (lineLength <= 0 || s.length() <= lineLength) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        // With 10 bytes (16 characters) and a line length of 8, this gives two lines of 8 joined
        // by one line feed, with no line feed at the end.
        for (int i = 0; i < s.length(); i += lineLength) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(s, i, Math.min(s.length(), i + lineLength));
        }
        return sb.toString();
    }
}
