/*
 * Reads an image's stored bytes straight from the source with no decoding, and turns rows of
 * one-byte CMYK samples into opaque ARGB colours, skipping pixels and rows by a scale factor; byte
 * reads, peeks and rewinds all pass to the source.
 */
package com.tf.thinkdroid.pdf.pdf;

/** An image's samples as they stand, unfiltered (length -1: to the end of the source). */
final class RawPixelStream extends FilterStream {
    RawPixelStream(PdfInput source, int length) {
        super(source);
    }

    /**
     * One row of CMYK samples (a byte each) into opaque colours, every scale-th pixel (out holds
     * one more than the row's pixels); the next scale - 1 rows are passed over.
     */
    void readRow(int[] out, boolean inverted, int scale) {
        // The last slot of out is not filled; pixels counts only the slots that are written.
        int pixels = out.length - 1;
        // The buffer takes four bytes for every pixel of the full source row, which is scale
        // source pixels per kept pixel: with 10 kept pixels and scale 2, that is 80 bytes.
        byte[] row = new byte[pixels * scale * 4];
        // All scale rows are read so that the source stops at the start of the next kept row, but
        // only the first row's bytes are stored.
        for (int r = 0; r < scale; r++) {
            for (int i = 0; i < row.length; i++) {
                int b = readByte();
                if (r == 0) {
                    row[i] = (byte) (inverted ? 255 - b : b);
                }
            }
        }
        for (int x = 0; x < pixels; x++) {
            int at = x * scale * 4;
            // Each channel is 255 minus its ink plus black, clamped at 0: C 100 with K 50 gives
            // red 255 - 150 = 105.
            int k = row[at + 3] & 0xff;
            out[x] = 0xff000000 | (255 - Math.min(255, (row[at] & 0xff) + k)) << 16
                    | (255 - Math.min(255, (row[at + 1] & 0xff) + k)) << 8 | (255 - Math.min(255, (row[at + 2] & 0xff) + k));
        }
    }

    @Override
    int readByte() {
        return source.readByte();
    }

    @Override
    int peekByte() {
        return source.peekByte();
    }

    @Override
    public void rewind() {
        source.rewind();
    }
}
