/*
 * Prefixes a DIB stream with a made 14-byte BMP file header so a BMP decoder can read it. The
 * constructor first reads up to 40 bytes of the bitmap's own header to work out the pixel-data
 * offset and the file size. It then chains the made header, the bytes already read, and the rest
 * of the stream. The read and close methods just pass through to that chain.
 */
package com.tf.common.imageutil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

/**
 * Reads a device-independent bitmap (the bitmap data that documents store without a file
 * header) as a BMP file: the 14-byte file header is made from the bitmap's own header.
 */
public class DecodingInputStream extends InputStream {

    private final InputStream in;

    public DecodingInputStream(InputStream dib) throws IOException {
        // A single read may return fewer bytes, so this loops until 40 bytes or end of stream. The
        // array starts zeroed, and n counts the bytes that arrived, so a field is used only when n
        // covers it.
        byte[] info = new byte[40];
        int n = 0;
        while (n < info.length) {
            int r = dib.read(info, n, info.length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        int headerSize = le32(info, 0);
        // A header too short to hold the bit count is taken as 24 bits per pixel.
        int bitCount = n >= 16 ? (info[14] & 0xff) | (info[15] & 0xff) << 8 : 24;
        int colors = n >= 36 ? le32(info, 32) : 0;
        int compression = n >= 20 ? le32(info, 16) : 0;
        // A colour count of 0 means a full palette at 8 bits or fewer, e.g. 4 bits gives 16
        // entries; above 8 bits, no palette is counted.
        if (colors == 0 && bitCount <= 8) {
            colors = 1 << bitCount;
        }
        // With compression 3 and a 40-byte header, 12 more bytes are counted between the header
        // and the palette.
        int masks = compression == 3 && headerSize == 40 ? 12 : 0;
        // e.g. an 8-bit image with a 40-byte header and a zero colour count gets 14 + 40 + 0 + 256
        // * 4 = 1078 as its pixel offset.
        int offset = 14 + headerSize + masks + colors * 4;
        byte[] file = new byte[14];
        file[0] = 'B';
        file[1] = 'M';
        int width = n >= 8 ? le32(info, 4) : 0;
        int height = Math.abs(n >= 12 ? le32(info, 8) : 0);
        int imageSize = n >= 24 ? le32(info, 20) : 0;
        if (imageSize == 0) {
            // Rows are padded to 4-byte multiples: width 10 at 24 bits gives ((240 + 31) / 32) * 4
            // = 32 bytes a row. The height was made absolute because a negative height marks
            // top-down rows.
            imageSize = ((width * bitCount + 31) / 32) * 4 * height;
        }
        int fileSize = offset + imageSize;
        // Sizes are written little-endian, and bytes 6 to 9 stay zero.
        file[2] = (byte) fileSize;
        file[3] = (byte) (fileSize >> 8);
        file[4] = (byte) (fileSize >> 16);
        file[5] = (byte) (fileSize >> 24);
        file[10] = (byte) offset;
        file[11] = (byte) (offset >> 8);
        file[12] = (byte) (offset >> 16);
        file[13] = (byte) (offset >> 24);
        // The n bytes already taken from dib are replayed after the made header, so the reader
        // sees the file header, the bitmap header, then the rest of the DIB in order.
        this.in = new SequenceInputStream(new ByteArrayInputStream(file),
                new SequenceInputStream(new ByteArrayInputStream(info, 0, n), dib));
    }

    private static int le32(byte[] b, int o) {
        return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8 | (b[o + 2] & 0xff) << 16 | (b[o + 3] & 0xff) << 24;
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
