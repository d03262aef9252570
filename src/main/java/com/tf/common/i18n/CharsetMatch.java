/*
 * Pairs one Encoding, a holder of a charset name, with an integer confidence. Both constructors
 * are package-private, so only code in this package, such as CharsetDetector, creates them.
 */
package com.tf.common.i18n;

/**
 * The encoding that a {@link CharsetDetector} found for a text, with its confidence (0 to 100).
 */
public class CharsetMatch {
    /** An encoding by its canonical name. */
    public static final class Encoding {
        private final String name;

        Encoding(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public final int confidence;
    public final Encoding charset;

    CharsetMatch(String name, int confidence) {
        this.charset = new Encoding(name);
        this.confidence = confidence;
    }
}
