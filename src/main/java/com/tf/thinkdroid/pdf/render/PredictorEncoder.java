/*
 * encode writes a complete PNG stream: the signature, an IHDR chunk, an optional PLTE and tRNS,
 * one IDAT with the image data and an empty IEND. Each chunk goes through chunk, which adds its
 * length and CRC. Pre-compressed data goes into IDAT as it is, while raw samples are deflated row
 * by row, each row led by a zero filter byte.
 */
package com.tf.thinkdroid.pdf.render;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes an image's samples as a PNG file: rows of 1 to 8 bits of gray, RGB or palette indexes.
 * Data that a Flate filter with PNG predictors compressed is written as it is; other rows are
 * compressed here, each with the "no filter" tag.
 */
public final class PredictorEncoder {
    private final int width;
    private final int height;
    private final int bits;
    private final int components;

    public PredictorEncoder(int width, int height, int bits, int components) {
        this.width = width;
        this.height = height;
        this.bits = bits;
        this.components = components;
    }

    /**
     * compressed: data is zlib data of predicted rows; palette: RGB triples (a colour table, or for
     * a mask the colour that it paints); alpha: the palette's transparency, if any; mask: a 1-bit
     * image mask whose 0 samples (1 samples when inverted) paint and the others stay clear.
     */
    public void encode(DataOutputStream out, byte[] data, int length, boolean compressed, byte[] palette,
                       byte[] alpha, boolean mask, boolean inverted) throws IOException {
        // A mask becomes a two-entry palette: the colour goes to entry 0 (entry 1 when inverted),
        // and tRNS makes only that entry opaque, so only the painting samples show the colour. The
        // palette must hold at least three bytes here.
        if (mask) {
            byte[] color = palette;
            palette = new byte[6];
            System.arraycopy(color, 0, palette, inverted ? 3 : 0, 3);
            alpha = inverted ? new byte[] { 0, (byte) 255 } : new byte[] { (byte) 255, 0 };
        }
        out.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.writeByte(bits);
        // PNG colour type: 3 for a palette, 0 for one component, 2 otherwise; the compression,
        // filter and interlace bytes are all 0.
        h.writeByte(palette != null ? 3 : components == 1 ? 0 : 2);
        h.writeByte(0);
        h.writeByte(0);
        h.writeByte(0);
        chunk(out, "IHDR", header.toByteArray(), header.size());
        if (palette != null) {
            // Trailing bytes short of a full RGB triple are left out of PLTE.
            chunk(out, "PLTE", palette, palette.length - palette.length % 3);
        }
        if (alpha != null) {
            chunk(out, "tRNS", alpha, alpha.length);
        }
        if (!compressed) {
            ByteArrayOutputStream rows = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(rows);
            // Rows are rounded up to whole bytes: 10 pixels of 1-bit gray take 2 bytes, and 10
            // pixels of 8-bit RGB take 30.
            int rowBytes = (width * components * bits + 7) / 8;
            for (int y = 0; y < height; y++) {
                z.write(0);
                int at = y * rowBytes;
                // A row past the data's end copies what remains (possibly nothing) and is padded
                // with zeros, so short data still gives height full rows.
                z.write(data, Math.min(at, length), Math.max(0, Math.min(rowBytes, length - at)));
                for (int i = Math.max(0, length - at); i < rowBytes; i++) {
                    z.write(0);
                }
            }
            z.close();
            data = rows.toByteArray();
            length = data.length;
        }
        chunk(out, "IDAT", data, length);
        chunk(out, "IEND", new byte[0], 0);
        out.flush();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data, int length) throws IOException {
        // Chunk layout: length, type, data, then a CRC over the type and data.
        out.writeInt(length);
        byte[] t = type.getBytes("ISO-8859-1");
        out.write(t);
        out.write(data, 0, length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data, 0, length);
        out.writeInt((int) crc.getValue());
    }
}
