/*
 * prepare reads the whole source once, decodes it with ImageIO and keeps the image, then records
 * its component count, sets the scale and resets the row cursor. readRow returns successive
 * sampled rows until it passes the image height. The byte-reading methods always report end of
 * data, so rows come only through readRow, and rewind restarts rows without decoding again.
 */
package com.tf.thinkdroid.pdf.pdf;

import com.tf.thinkdroid.pdf.render.PdfRenderListener;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * JPXDecode: JPEG 2000 data, decoded by the JPEG 2000 image reader. The image code reads it a row
 * at a time, every scale-th row and column: colours for three or more components, the samples of
 * one component (a gray level or a palette index).
 */
final class JpxStream extends FilterStream {
    int scale = 1;
    int components;
    private BufferedImage image;
    private int row;

    JpxStream(PdfInput source) {
        super(source);
    }

    /** Decodes the data for reading every sample-th row; returns that scale. */
    int prepare(int sample, boolean indexed, PdfRenderListener listener) throws IOException {
        if (image == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            source.rewind();
            for (int c; (c = source.readByte()) != -1; ) {
                out.write(c);
            }
            // ImageIO.read returns null when no registered reader accepts the data, which is
            // turned into an IOException here.
            image = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
            if (image == null) {
                throw new IOException("no JPEG 2000 reader");
            }
        }
        components = image.getColorModel().getNumComponents();
        scale = Math.max(1, sample);
        row = 0;
        return scale;
    }

    boolean readRow(int[] out, PdfRenderListener listener) {
        // Example at scale 2: successive calls read source rows 0, 2, 4 and so on.
        int y = row++ * scale;
        if (image == null || y >= image.getHeight()) {
            return false;
        }
        for (int x = 0, i = 0; x < image.getWidth() && i < out.length; x += scale, i++) {
            // With fewer than three components the raw first-band sample is returned; otherwise
            // the pixel's ARGB with alpha forced opaque.
            out[i] = components < 3 ? image.getRaster().getSample(x, y, 0) : image.getRGB(x, y) | 0xff000000;
        }
        return true;
    }

    @Override
    int readByte() {
        return -1;
    }

    @Override
    int peekByte() {
        return -1;
    }

    @Override
    public void rewind() {
        row = 0;
    }
}
