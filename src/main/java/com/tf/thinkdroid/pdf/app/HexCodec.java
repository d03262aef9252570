/*
 * Turns each byte into a fixed-width, zero-padded group of digits in the given radix, and parses
 * the groups back. Both directions use the same width rule, so text must be decoded with the radix
 * it was encoded with.
 */
package com.tf.thinkdroid.pdf.app;

import java.io.IOException;

/**
 * Writes bytes as digits of a radix (two hexadecimal digits a byte for 16) and reads them back, as
 * the find bar keeps its history in the preferences.
 */
final class HexCodec {
    private HexCodec() {
    }

    static String encode(byte[] data, int radix) throws IOException {
        // The width is the number of digits in 255: 2 for radix 16, 3 for radix 10, 8 for radix 2.
        int width = Integer.toString(255, radix).length();
        StringBuilder text = new StringBuilder(data.length * width);
        for (byte b : data) {
            // Masking makes the byte unsigned, so -1 is written as ff rather than -1.
            String digits = Integer.toString(b & 0xFF, radix);
            for (int i = digits.length(); i < width; i++) {
                text.append('0');
            }
            text.append(digits);
        }
        return text.toString();
    }

    static byte[] decode(String text, int radix) throws IOException {
        int width = Integer.toString(255, radix).length();
        if (text.length() % width != 0) {
            throw new IOException("odd length");
        }
        byte[] data = new byte[text.length() / width];
        try {
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(text.substring(i * width, (i + 1) * width), radix);
            }
        } catch (NumberFormatException e) {
            throw new IOException(e.getMessage());
        }
        return data;
    }
}
