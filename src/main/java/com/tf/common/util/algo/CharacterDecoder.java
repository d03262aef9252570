/*
 * Reads a whole stream as US-ASCII text, lets a subclass decode it, and writes the bytes that
 * result.
 */
package com.tf.common.util.algo;

import com.seltatec.io.EntryNames;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes bytes written as text.
 */
public abstract class CharacterDecoder {

    /** Decodes the text of in into out. */
    public void decodeBuffer(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // The entire input is held in memory before decoding starts, so decode always sees the
        // complete text.
        EntryNames.copy(in, text);
        // Output is written in one call, only after decoding succeeds; a decode failure writes
        // nothing.
        out.write(decode(text.toString("US-ASCII")));
    }

    protected abstract byte[] decode(String text) throws IOException;
}
