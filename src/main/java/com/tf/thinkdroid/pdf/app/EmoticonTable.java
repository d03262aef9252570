/*
 * Expands a list of inclusive code-point ranges into one flat array, once, when the class is first
 * loaded, so the filter can read every refused code point from codePoints. The class cannot be
 * instantiated.
 */
package com.tf.thinkdroid.pdf.app;

/**
 * The code points that are shown as emoticons (emoji pictures) and that text fields refuse
 * (AppUtils.EmoticonFilter): the symbols of the Basic Multilingual Plane that phones draw as
 * emoji. Emoji beyond it come as surrogate pairs, which the filter refuses anyway.
 */
final class EmoticonTable {
    /**
     * Pairs of first and last code point, both inclusive. A single code point is written as a pair
     * of equal values.
     */
    private static final int[] RANGES = {
        0x00A9, 0x00A9, 0x00AE, 0x00AE, 0x203C, 0x203C, 0x2049, 0x2049, 0x2122, 0x2122,
        0x2139, 0x2139, 0x2194, 0x2199, 0x21A9, 0x21AA, 0x231A, 0x231B, 0x23E9, 0x23F3,
        0x25AA, 0x25AB, 0x25B6, 0x25B6, 0x25C0, 0x25C0, 0x25FB, 0x25FE, 0x2600, 0x27BF,
        0x2934, 0x2935, 0x2B05, 0x2B07, 0x2B1B, 0x2B1C, 0x2B50, 0x2B50, 0x2B55, 0x2B55,
        0x3030, 0x3030, 0x303D, 0x303D, 0x3297, 0x3297, 0x3299, 0x3299,
    };

    static final int[] codePoints;

    static {
        // The first pass sizes the array exactly: the pair 0x2194, 0x2199 adds 6.
        int count = 0;
        for (int i = 0; i < RANGES.length; i += 2) {
            count += RANGES[i + 1] - RANGES[i] + 1;
        }
        codePoints = new int[count];
        int n = 0;
        for (int i = 0; i < RANGES.length; i += 2) {
            for (int c = RANGES[i]; c <= RANGES[i + 1]; c++) {
                codePoints[n++] = c;
            }
        }
    }

    private EmoticonTable() {
    }
}
