/*
 * Decodes the whole JBIG2 page on the first open, read or peek and caches it as packed 1-bit rows
 * in pageInfo.regionData. readPosition is a cursor over those bytes, shared by read, readByte and
 * peekByte. rewind resets only the cursor, so each stream decodes its page at most once.
 * renderScaled reads the regionData of the PageInfo it is given, with a row stride taken from this
 * stream's imageWidth, so it needs a decoded page.
 */
package com.tf.thinkdroid.pdf.pdf;

import com.tf.thinkdroid.pdf.render.PdfRenderListener;

import org.apache.pdfbox.jbig2.JBIG2ImageReader;
import org.apache.pdfbox.jbig2.JBIG2ImageReaderSpi;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * JBIG2Decode: a JBIG2 page (with the /JBIG2Globals segments), decoded by the JBIG2 image reader
 * into the page's rows of bits, 1 black. The image code scales them down (renderScaled) or reads
 * them as bytes.
 */
final class JbigStream extends FilterStream {
    /**
     * Set by decodePage; zero until the page is decoded.
     */
    int imageWidth;
    int imageHeight;
    int readPosition;
    byte[] outputBuffer;
    final PageInfo pageInfo = new PageInfo();
    private final PdfInput globals;

    /** The decoded page: its rows (regionData) and a buffer for rows read one at a time. */
    static final class PageInfo {
        byte[] regionData;
        byte[] lineBuffer;
    }

    JbigStream(PdfInput source, PdfInput globals) {
        super(source);
        this.globals = globals;
    }

    /** Decodes the page; data that doesn't decode is an IllegalArgumentException. */
    void open(PdfRenderListener listener) {
        // Resets the cursor; the page itself is decoded only once.
        readPosition = 0;
        decode();
    }

    private void decode() {
        // A null regionData means not yet decoded; once it is set, later calls return at once.
        if (pageInfo.regionData == null) {
            try {
                decodePage();
            } catch (IOException e) {
                // Wrapping the IOException as an unchecked exception lets the read methods keep
                // their signatures without throws.
                throw new IllegalArgumentException(e);
            }
        }
    }

    private void decodePage() throws IOException {
        JBIG2ImageReader reader = new JBIG2ImageReader(new JBIG2ImageReaderSpi());
        if (globals != null) {
            // The globals segments are parsed and set before the page input, so the page can refer
            // to them.
            reader.setGlobals(reader.processGlobals(ImageIO.createImageInputStream(new ByteArrayInputStream(bytes(globals)))));
        }
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(bytes(source))));
        // Only the first page of the data is read.
        BufferedImage page = reader.read(0, null);
        reader.dispose();
        imageWidth = page.getWidth();
        imageHeight = page.getHeight();
        // Rows are padded to whole bytes, e.g. width 10 gives a stride of 2.
        int stride = (imageWidth + 7) / 8;
        byte[] data = new byte[stride * imageHeight];
        for (int y = 0; y < imageHeight; y++) {
            for (int x = 0; x < imageWidth; x++) {
                // A pixel whose low (blue) byte is below 128 sets its bit, most significant bit
                // first, e.g. x = 9 sets 0x40 in the row's second byte.
                if ((page.getRGB(x, y) & 0xff) < 128) {
                    data[y * stride + x / 8] |= 0x80 >> (x % 8);
                }
            }
        }
        pageInfo.regionData = data;
    }

    @Override
    public void open() {
        open(null);
    }

    private static byte[] bytes(PdfInput in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.rewind();
        for (int c; (c = in.readByte()) != -1; ) {
            out.write(c);
        }
        return out.toByteArray();
    }

    /** The page's rows from (x, y), width by height, into data at offset, scale rows and columns to a sample. */
    void renderScaled(PageInfo page, int x, int y, byte[] data, int offset, int width, int height, int scale,
                      PdfRenderListener listener, int panelWidth, int panelHeight) {
        int stride = (imageWidth + 7) / 8;
        // Output bytes per row, e.g. width 10 at scale 4 gives 3.
        int lineStride = (width + scale - 1) / scale;
        for (int row = 0; row < height; row++) {
            PdfImage.expandBits(page.regionData, (y + row) * stride + x / 8, width, data, offset, scale, true);
            // The output offset moves only after every scale source rows, so those rows fold into
            // one output row.
            if (row % scale == scale - 1) {
                offset += lineStride;
            }
        }
    }

    @Override
    public int read(byte[] buf, int off, int len) {
        decode();
        // The count is clamped to the bytes left, never below 0.
        int n = Math.max(0, Math.min(len, pageInfo.regionData.length - readPosition));
        System.arraycopy(pageInfo.regionData, readPosition, buf, off, n);
        readPosition += n;
        // End of data is -1 only when bytes were asked for; a request for zero bytes returns 0.
        return n == 0 && len > 0 ? -1 : n;
    }

    @Override
    int readByte() {
        int b = peekByte();
        if (b != -1) {
            readPosition++;
        }
        return b;
    }

    @Override
    int peekByte() {
        decode();
        return readPosition < pageInfo.regionData.length ? pageInfo.regionData[readPosition] & 0xff : -1;
    }

    @Override
    public void rewind() {
        readPosition = 0;
    }
}
