/*
 * Maps one index value to a palette entry and turns its RGB bytes back into 16.16 component
 * values.
 */
package com.tf.thinkdroid.pdf.pdf;

/** An /Indexed colour space: each value (an index, 16.16 fixed point) picks a colour of the palette. */
final class IndexedColorSpace extends ColorSpace {
    /** The colours of the indexes as opaque RGB. */
    final int[] palette;

    IndexedColorSpace(int[] palette) {
        this.palette = palette;
    }

    @Override
    int getComponentCount() {
        return 1;
    }

    @Override
    ColorValue toColor(FixedValues in) {
        // Adding 32768 rounds to the nearest index, e.g. 2.5 (163840) gives 3; the result is
        // clamped to the palette's range.
        int index = Math.max(0, Math.min(palette.length - 1, (in.values[0] + 32768) >> 16));
        int rgb = palette.length > 0 ? palette[index] : 0;
        // Scales each byte so that 255 becomes 65536.
        return new ColorValue((rgb >> 16 & 0xff) * 65536 / 255, (rgb >> 8 & 0xff) * 65536 / 255, (rgb & 0xff) * 65536 / 255);
    }

    @Override
    public Object clone() {
        return new IndexedColorSpace(palette);
    }
}
