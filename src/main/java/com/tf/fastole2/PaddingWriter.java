package com.tf.fastole2;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds a fixed padding size for subclasses that write padding.
 */
abstract class PaddingWriter implements Catalog {
    /** The size of padding block */
    protected int padSize;
    
    /**
     * <p>Creates an instance of {@link PaddingWriter}.</p>
     * @param padSize
     *            The size of the padding block.
     */
    PaddingWriter(final int padSize) {
        this.padSize = padSize;
    }

    /**
     * <p>Writes as many zero bytes as the padding size.</p>
   
     * @param out Where to write the padding stuff.
     *
     */
    protected final void writePadding(final OutputStream out, final byte padStuff)
            throws IOException {
        try {
            final byte[] pad = new byte[]{ 0};
            // Writes padSize zero bytes one at a time, so a zero or negative padSize writes
            // nothing. Failures are printed and rethrown unchanged.
            for (int i = 0; i < padSize; i++) {
                out.write(pad, 0, pad.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    
}
