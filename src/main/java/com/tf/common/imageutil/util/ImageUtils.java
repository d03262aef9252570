/*
 * Answers questions about picture data by searching its bytes. hasCheckBox looks for the word
 * "CheckBox" anywhere in the data, first as ASCII and then as UTF-16LE, so a metafile that writes
 * the class name in either encoding is caught.
 */
package com.tf.common.imageutil.util;

import com.seltatec.io.RoBinary;

import java.nio.charset.StandardCharsets;

/**
 * Facts about the data of pictures.
 */
public final class ImageUtils {

    private static final byte[] ASCII = "CheckBox".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] UTF16 = "CheckBox".getBytes(StandardCharsets.UTF_16LE);

    private ImageUtils() {
    }

    /** Whether a metafile draws a check box (a form control's picture names its class). */
    public static boolean hasCheckBox(RoBinary binary) {
        // Copies the whole binary into one array, so the cost grows with the size of the picture.
        byte[] data = binary.getBytes(0, binary.getSize());
        return indexOf(data, ASCII) >= 0 || indexOf(data, UTF16) >= 0;
    }

    private static int indexOf(byte[] data, byte[] pattern) {
        // Tries every start index that still leaves room for the whole pattern; with 10 data bytes
        // and the 8-byte ASCII pattern only indexes 0, 1 and 2 are tried.
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
