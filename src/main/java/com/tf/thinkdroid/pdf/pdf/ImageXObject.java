/*
 * decode reads an image's size and depth, keeps only the last filter in the chain and builds a
 * codec stream for CCITT, JBIG2 or JPX data. It then dispatches: stencil masks go to decodeMask,
 * codec data and Flate, LZW or unfiltered samples go to decodeCodec, and DCT data goes to the
 * platform's BitmapFactory. decodeCodec picks a colour space, builds ImageColorSpace from /Decode,
 * attaches any /Mask image and has PdfImage decode at full size; decoded wraps the result. Every
 * failure path returns null rather than throwing.
 */
package com.tf.thinkdroid.pdf.pdf;

import android.graphics.Bitmap;

import com.tf.thinkdroid.pdf.render.ImageResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Decodes the image XObjects of a page into images (PdfImage) with their bitmaps.
 */
final class ImageXObject {

    /**
     * Decodes an image XObject: DCT (JPEG) data through the platform's decoder; other data (plain,
     * or as the stream's filters leave it: samples of 1 to 8 bits in a gray, RGB, CMYK, ICC or
     * indexed colour space), CCITT fax, JBIG2 and JPEG 2000 data through PdfImage. Null for what
     * this does not decode. A stencil mask (/ImageMask) is painted in the fill colour.
     */
    static PdfImage decode(PdfInput stream, ColorValue fill) {
        PDFDict d = stream.getDict();
        // A missing /Width or /Height reads as 0 and is rejected just below; missing depth
        // defaults to 8.
        int width = intValue(d.getResolved("/Width"), 0);
        int height = intValue(d.getResolved("/Height"), 0);
        int bits = intValue(d.getResolved("/BitsPerComponent"), 8);
        if (width <= 0 || height <= 0) {
            return null;
        }
        Object filter = d.getResolved("/Filter");
        // Only the last filter decides the decoder, e.g. [/FlateDecode /DCTDecode] is treated as
        // /DCTDecode.
        if (filter instanceof PDFArray && ((PDFArray) filter).size() > 0) {
            filter = ((PDFArray) filter).getResolved(((PDFArray) filter).size() - 1);
        }
        // Built before the mask check, so a CCITT or JBIG2 stencil mask is read through its codec.
        PdfInput codec = codec(stream, d, filter, height);
        if (d.getResolved("/ImageMask") == Boolean.TRUE) {
            return decodeMask(codec != null ? codec : stream, d, width, height, fill);
        }
        if (codec != null) {
            return decodeCodec(codec, d, width, height, bits);
        }
        if (filter == "/DCTDecode" || filter == "/DCT") {
            byte[] data;
            try {
                data = readAll(stream);
            } catch (IOException e) {
                return null;
            }
            // BitmapFactory returns null for data it can't decode.
            Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return null;
            }
            PdfImage image = new PdfImage(stream, width, height, null, null, false, false, bits, null, width, height);
            image.setImage(new ImageResult(bitmap, Bitmap.CompressFormat.PNG, 100, width, height, 100, 100, false));
            return image;
        }
        // A null filter means the samples are stored unfiltered.
        if (filter == null || filter == "/FlateDecode" || filter == "/Fl" || filter == "/LZWDecode" || filter == "/LZW") {
            return decodeCodec(stream, d, width, height, bits);
        }
        // Any other last filter gives null.
        return null;
    }

    /** The image codec's stream over the encoded data (CCITT fax, JBIG2, JPEG 2000); null for other data. */
    private static PdfInput codec(PdfInput stream, PDFDict d, Object filter, int height) {
        Object parms = d.getResolved("/DecodeParms");
        if (parms instanceof PDFArray && ((PDFArray) parms).size() > 0) {
            // The last /DecodeParms entry pairs with the last filter.
            parms = ((PDFArray) parms).getResolved(((PDFArray) parms).size() - 1);
        }
        PDFDict p = parms instanceof PDFDict ? (PDFDict) parms : null;
        if (filter == "/CCITTFaxDecode" || filter == "/CCF") {
            return new CcittStream(stream, p, height);
        }
        if (filter == "/JBIG2Decode") {
            Object globals = p != null ? p.getResolved("/JBIG2Globals") : null;
            // Globals are used only when they are a stream.
            return new JbigStream(stream, globals instanceof PdfInput ? (PdfInput) globals : null);
        }
        return filter == "/JPXDecode" ? new JpxStream(stream) : null;
    }

    /** Decodes an image's samples (plain, or as its filters or codec give them) with PdfImage, in its colour space and /Decode range, at its own size. */
    private static PdfImage decodeCodec(PdfInput codec, PDFDict d, int width, int height, int bits) {
        Object cs = d.getResolved("/ColorSpace");
        Object decode = d.getResolved("/Decode");
        // Order of choice: an /Indexed array, then four components, then three; components returns
        // 3 for a missing /ColorSpace, so that case also gets SolidPainter, and one-component
        // spaces get DefaultPathPainter.
        ColorSpace space = cs instanceof PDFArray && isIndexed(((PDFArray) cs).getResolved(0)) ? new IndexedColorSpace(palette((PDFArray) cs))
                : components(cs) == 4 ? new ContentStreamInterpreter.CmykSpace()
                : cs == null && codec instanceof JpxStream || components(cs) == 3 ? new SolidPainter() : new DefaultPathPainter();
        try {
            ImageColorSpace params = new ImageColorSpace(bits, space, new ColorContext(), decode instanceof PDFArray ? (PDFArray) decode : null);
            // an explicit mask (/Mask, a 1-bit image of the same size) clears the image where its samples are 1 (0 with /Decode [1 0])
            Object mask = d.getResolved("/Mask");
            PDFDict md = mask instanceof PdfInput ? ((PdfInput) mask).getDict() : null;
            Object maskDecode = md != null ? md.getResolved("/Decode") : null;
            Object maskFilter = md != null ? md.getResolved("/Filter") : null;
            if (maskFilter instanceof PDFArray && ((PDFArray) maskFilter).size() > 0) {
                maskFilter = ((PDFArray) maskFilter).getResolved(((PDFArray) maskFilter).size() - 1);
            }
            // The mask's own height is needed by its CCITT codec.
            int maskHeight = md != null ? intValue(md.getResolved("/Height"), 0) : 0;
            // A mask with a CCITT, JBIG2 or JPX filter is read through that codec; any other mask
            // is passed as its raw stream.
            PdfInput maskInput = md != null ? codec((PdfInput) mask, md, maskFilter, maskHeight) : null;
            // The mask counts as inverted when its /Decode begins with 1; its size comes from its
            // own dictionary, or is 0 when that dictionary omits it.
            PdfImage pdfImage = new PdfImage(codec, width, height, params, null, false,
                    maskDecode instanceof PDFArray && ((PDFArray) maskDecode).getResolved(0) instanceof Number
                            && ((Number) ((PDFArray) maskDecode).getResolved(0)).intValue() == 1,
                    bits, md == null ? null : maskInput != null ? maskInput : (PdfInput) mask,
                    md != null ? intValue(md.getResolved("/Width"), 0) : width, md != null ? maskHeight : height);
            return decoded(pdfImage, pdfImage.decode(null, width, height, 1, 1, 0, 0));
        } catch (SyntaxException e) {
            return null;
        }
    }

    /** A stencil mask (/ImageMask) through PdfImage: its 0 samples (1 with /Decode [1 0]) in the fill colour, the others clear. */
    private static PdfImage decodeMask(PdfInput source, PDFDict d, int width, int height, ColorValue fill) {
        Object decode = d.getResolved("/Decode");
        Object first = decode instanceof PDFArray ? ((PDFArray) decode).getResolved(0) : null;
        // Without a fill colour the mask is painted opaque black.
        int argb = fill != null ? fill.toArgb() : 0xff000000;
        // Splits the fill into its RGB bytes, e.g. 0xff336699 gives {0x33, 0x66, 0x99}.
        int[] colorKey = { argb >> 16 & 0xff, argb >> 8 & 0xff, argb & 0xff };
        PdfImage pdfImage = new PdfImage(source, width, height, null, colorKey, true,
                first instanceof Number && ((Number) first).intValue() == 1, 1, null, width, height);
        return decoded(pdfImage, pdfImage.decode(null, width, height, 1, 1, 0, 0));
    }

    private static PdfImage decoded(PdfImage image, ImageResult result) {
        // Images whose decoding produced no bitmap are dropped here.
        if (result == null || result.bitmap == null) {
            return null;
        }
        image.setImage(result);
        return image;
    }

    private static boolean isIndexed(Object family) {
        return family == "/Indexed" || family == "/I";
    }

    /** An /Indexed space's colours as opaque RGB, from its base space's components in the lookup table. */
    private static int[] palette(PDFArray cs) {
        // The number of bytes per palette entry comes from the base space given in the array's
        // second entry.
        int baseCount = components(cs.getResolved(1));
        Object lookup = cs.getResolved(3);
        byte[] table;
        try {
            // A string lookup table is turned into bytes with ISO-8859-1, one byte per char.
            table = lookup instanceof PdfInput ? readAll((PdfInput) lookup)
                    : ((PDFString) lookup).value.getBytes("ISO-8859-1");
        } catch (IOException e) {
            return null;
        }
        // Entry count is table length over entry size, e.g. 768 RGB bytes give 256 colours; a
        // partial trailing entry is dropped.
        int[] palette = new int[table.length / baseCount];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = rgb(table, i * baseCount, baseCount, 255);
        }
        return palette;
    }

    private static int intValue(Object o, int def) {
        return o instanceof Number ? ((Number) o).intValue() : def;
    }

    private static byte[] readAll(PdfInput stream) throws IOException {
        // Rewinds first, so the whole stream is read even after earlier reads.
        stream.rewind();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = stream.read(buf, 0, buf.length)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int components(Object cs) {
        Object family = cs instanceof PDFArray ? ((PDFArray) cs).getResolved(0) : cs;
        // Any family not listed here, including null, counts as three components.
        if (family == "/DeviceGray" || family == "/G" || family == "/CalGray") {
            return 1;
        }
        if (family == "/DeviceCMYK" || family == "/CMYK") {
            return 4;
        }
        if (family == "/ICCBased" && ((PDFArray) cs).getResolved(1) instanceof PdfInput) {
            // An ICC stream without /N counts as three components.
            return intValue(((PdfInput) ((PDFArray) cs).getResolved(1)).getDict().getResolved("/N"), 3);
        }
        return 3;
    }

    /** An opaque colour from n gray, RGB or CMYK bytes at off. */
    private static int rgb(byte[] b, int off, int n, int alpha) {
        int r, g, bl;
        if (n == 1) {
            r = g = bl = b[off] & 0xff;
        } else if (n == 4) {
            int k = b[off + 3] & 0xff;
            // Plain CMYK subtraction, e.g. C 0x40 and K 0x20 give red 255 - 96 = 159.
            r = 255 - Math.min(255, (b[off] & 0xff) + k);
            g = 255 - Math.min(255, (b[off + 1] & 0xff) + k);
            bl = 255 - Math.min(255, (b[off + 2] & 0xff) + k);
        } else {
            r = b[off] & 0xff;
            g = b[off + 1] & 0xff;
            bl = b[off + 2] & 0xff;
        }
        return alpha << 24 | r << 16 | g << 8 | bl;
    }
}
