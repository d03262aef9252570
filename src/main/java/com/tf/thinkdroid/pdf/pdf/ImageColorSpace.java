/*
 * For each colour component, precomputes a table from every possible sample value to a 16.16
 * fixed-point value taken from the /Decode range or the default range. getColor then turns a
 * pixel's sample bytes into component values with array lookups and lets the colour space resolve
 * them.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * The colour parameters of an image: bits per component and colour space (RGB when none is named),
 * with the /Decode range of each component and the value of each sample that it gives.
 */
final class ImageColorSpace {
    final int bitsPerComponent;
    final ColorSpace colorSpace;
    final int numComponents;
    final double[] decodeLow;
    final double[] decodeHigh;
    /** For each component, the colour value (16.16 fixed point) of each sample. */
    final int[][] decodeTable;

    ImageColorSpace(int bitsPerComponent, ColorSpace colorSpace, ColorContext context) throws SyntaxException {
        this(bitsPerComponent, colorSpace, context, null);
    }

    /** decode: the image's /Decode array, or null for the default range. */
    ImageColorSpace(int bitsPerComponent, ColorSpace colorSpace, ColorContext context, PDFArray decode) throws SyntaxException {
        this.bitsPerComponent = bitsPerComponent;
        this.colorSpace = colorSpace != null ? colorSpace : context.defaultSpace();
        numComponents = this.colorSpace.getComponentCount();
        // The table is capped at 8 bits: 8-bit samples give max 255, 1-bit samples give max 1, and
        // deeper samples still get 256 entries.
        int max = (1 << Math.min(bitsPerComponent, 8)) - 1;
        decodeLow = new double[numComponents];
        decodeHigh = new double[numComponents];
        decodeTable = new int[numComponents][max + 1];
        for (int c = 0; c < numComponents; c++) {
            // Indexed spaces default to [0, max], so samples decode to palette indexes; other
            // spaces default to [0, 1].
            decodeHigh[c] = this.colorSpace instanceof IndexedColorSpace ? max : 1;
            if (decode != null && decode.size() >= 2 * c + 2) {
                decodeLow[c] = ((Number) decode.getResolved(2 * c)).doubleValue();
                decodeHigh[c] = ((Number) decode.getResolved(2 * c + 1)).doubleValue();
            }
            for (int v = 0; v <= max; v++) {
                // Example: 8 bits over [0, 1] maps 255 to 1.0; with /Decode [1 0], 0 maps to 1.0
                // and 255 to 0.0.
                decodeTable[c][v] = FixedValues.toFixed(decodeLow[c] + v * (decodeHigh[c] - decodeLow[c]) / max);
            }
        }
    }

    /** The colour of one pixel's samples. */
    ColorValue getColor(byte[] samples) {
        FixedValues values = new FixedValues();
        for (int c = 0; c < numComponents && c < samples.length; c++) {
            // The modulo keeps the index inside the table, e.g. byte 3 in a 1-bit table of length
            // 2 reads entry 1.
            values.values[c] = decodeTable[c][(samples[c] & 0xff) % decodeTable[c].length];
        }
        return colorSpace.resolve(values);
    }
}
