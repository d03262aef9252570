package com.tf.common.util.algo;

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
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            text.write(buf, 0, n);
        }
        out.write(decode(text.toString("US-ASCII")));
    }

    protected abstract byte[] decode(String text) throws IOException;
}
