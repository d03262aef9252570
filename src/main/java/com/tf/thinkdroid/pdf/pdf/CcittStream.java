/*
 * Decodes the whole stream on first use by wrapping it in an in-memory TIFF file and letting the
 * platform's image reader expand it. Every row is then kept twice: as booleans for decodeLine and
 * as packed bits for readByte. open decodes only once and resets the row and byte cursors, while
 * rewind resets them without decoding. decodeLine needs open to have run first, whereas peekByte
 * calls open itself.
 */
package com.tf.thinkdroid.pdf.pdf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/**
 * CCITTFaxDecode: Group 3 (/K 0 one-dimensional, /K above 0 two-dimensional) or Group 4 (/K below
 * 0) fax data, decoded by the platform's TIFF reader (Group 3 rows with end-of-line codes, or
 * one-dimensional rows each starting on a byte). The image code reads it a row at a time as
 * runs: changes holds 0, the columns where the colour changes (from white) and the width. Read as
 * bytes, it gives the rows' bits, black 0 (1 with /BlackIs1).
 */
final class CcittStream extends FilterStream {
    final int columns;
    final int rows;
    final int k;
    final boolean byteAlign;
    final boolean endOfLine;
    final boolean blackIs1;
    boolean endOfData;
    int lineCount;
    final short[] changes;
    private boolean[][] black;
    private byte[] bits;
    private int pos;

    /** height: the image's, for data that doesn't give /Rows. */
    CcittStream(PdfInput source, PDFDict parms, int height) {
        super(source);
        k = intParam(parms, "/K", 0);
        // Only integer values count; a missing or non-integer /Columns gives 1728, and a missing
        // or non-integer /K gives 0.
        columns = intParam(parms, "/Columns", 1728);
        int r = intParam(parms, "/Rows", 0);
        rows = r > 0 ? r : height;
        byteAlign = parms != null && parms.getResolved("/EncodedByteAlign") == Boolean.TRUE;
        endOfLine = parms != null && parms.getResolved("/EndOfLine") == Boolean.TRUE;
        blackIs1 = parms != null && parms.getResolved("/BlackIs1") == Boolean.TRUE;
        // Room for the leading 0, a change at every column and the closing width: columns + 2.
        changes = new short[columns + 2];
    }

    private static int intParam(PDFDict parms, String key, int def) {
        Object o = parms != null ? parms.getResolved(key) : null;
        return o instanceof Integer ? (Integer) o : def;
    }

    @Override
    public void open() {
        if (black == null) {
            try {
                decode();
            } catch (IOException e) {
                // A decode failure reaches the caller wrapped in an unchecked
                // IllegalArgumentException.
                throw new IllegalArgumentException(e);
            }
        }
        lineCount = 0;
        endOfData = false;
        pos = 0;
    }

    /** The changes of the row at lineCount, and their number; -1 past the last row. */
    int decodeLine() {
        if (lineCount >= black.length) {
            endOfData = true;
            return -1;
        }
        // Example: a five-column row of white, white, black, black, white gives changes 0, 2, 4, 5
        // and returns 4.
        boolean[] row = black[lineCount];
        int n = 0;
        changes[n++] = 0;
        boolean color = false;
        for (int x = 0; x < columns; x++) {
            if (row[x] != color) {
                changes[n++] = (short) x;
                color = row[x];
            }
        }
        changes[n++] = (short) columns;
        return n;
    }

    /** The data as a TIFF strip (compression 2, 3 or 4, white is zero), read by the platform. */
    private void decode() throws IOException {
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        source.rewind();
        // The whole filtered source is read into memory from its start before decoding.
        for (int c; (c = source.readByte()) != -1; ) {
            encoded.write(c);
        }
        // one-dimensional rows that start on a byte without end-of-line codes are the TIFF's compression 2
        int compression = k < 0 ? 4 : k == 0 && byteAlign && !endOfLine ? 2 : 3;
        // The last entry carries the coding options. For k of 0 or more, its value is 1 when k is
        // positive, plus 4 with byte alignment; when k is negative, entry 293 is written with 0.
        int[][] tags = { { 256, 4, columns }, { 257, 4, rows }, { 258, 3, 1 }, { 259, 3, compression },
                { 262, 3, 0 }, { 273, 4, 0 }, { 277, 3, 1 }, { 278, 4, rows }, { 279, 4, encoded.size() },
                { k < 0 ? 293 : 292, 4, k < 0 ? 0 : (k > 0 ? 1 : 0) | (byteAlign ? 4 : 0) } };
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(tiff);
        // A big-endian TIFF header with the directory at offset 8. Each entry is a tag, a type, a
        // count of 1 and a four-byte value; a type-3 value is written as a short padded with
        // zeros.
        out.writeBytes("MM");
        out.writeShort(42);
        out.writeInt(8);
        out.writeShort(tags.length);
        for (int[] tag : tags) {
            out.writeShort(tag[0]);
            out.writeShort(tag[1]);
            out.writeInt(1);
            if (tag[1] == 3) {
                out.writeShort(tag[2]);
                out.writeShort(0);
            } else {
                // The data starts after the 8-byte header, the 2-byte entry count, 12 bytes per
                // entry and the 4-byte end link: 14 + 12 * 10 = 134 with ten entries.
                out.writeInt(tag[0] == 273 ? 14 + tags.length * 12 : tag[2]);
            }
        }
        // A zero next-directory offset ends the file's single directory.
        out.writeInt(0);
        encoded.writeTo(out);
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tiff");
        ImageReader reader = readers.next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tiff.toByteArray())));
        BufferedImage image = reader.read(0);
        reader.dispose();
        int stride = (columns + 7) / 8;
        // Rows beyond what the image holds are not kept, so a short image gives fewer rows and
        // decodeLine ends sooner.
        black = new boolean[Math.min(rows, image.getHeight())][columns];
        bits = new byte[black.length * stride];
        for (int y = 0; y < black.length; y++) {
            for (int x = 0; x < columns && x < image.getWidth(); x++) {
                // A pixel is black when its low (blue) byte is below 128.
                black[y][x] = (image.getRGB(x, y) & 0xff) < 128;
                // A set bit marks white unless /BlackIs1 is true. Ten columns make a two-byte
                // stride, and a white pixel at x = 9 sets 0x40 in the row's second byte.
                if (black[y][x] == blackIs1) {
                    bits[y * stride + x / 8] |= 0x80 >> (x % 8);
                }
            }
        }
    }

    @Override
    int readByte() {
        int b = peekByte();
        if (b != -1) {
            pos++;
        }
        return b;
    }

    @Override
    int peekByte() {
        if (bits == null) {
            open();
        }
        return pos < bits.length ? bits[pos] & 0xff : -1;
    }

    @Override
    public void rewind() {
        // Keeps the decoded rows; only the cursors move back.
        pos = 0;
        lineCount = 0;
        endOfData = false;
    }
}
