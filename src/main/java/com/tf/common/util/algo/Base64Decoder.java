/*
 * Decodes Base64 text with the MIME decoder, which skips characters outside the Base64 alphabet,
 * such as line breaks.
 */
package com.tf.common.util.algo;

import java.io.IOException;
import java.util.Base64;

/**
 * Base64 text to bytes; line breaks and blanks are skipped.
 */
public class Base64Decoder extends CharacterDecoder {

    @Override
    protected byte[] decode(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            // Malformed input becomes an IOException, the one failure type that decodeBuffer
            // declares.
            throw new IOException(e);
        }
    }
}
