/*
 * Static helpers that pack, unpack and adjust ARGB ints. rgb builds an opaque colour from clamped
 * channels; shade and softShade rescale each channel and keep the source alpha byte.
 */
package com.tf.cvchart.view.abs;

/**
 * RGB helpers of the chart renderer (colours packed as 0xRRGGBB, alpha kept).
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    public static int rgb(int red, int green, int blue) {
        return 0xFF000000 | (clamp(red) << 16) | (clamp(green) << 8) | clamp(blue);
    }

    public static int red(int color) {
        return (color >> 16) & 0xFF;
    }

    public static int green(int color) {
        return (color >> 8) & 0xFF;
    }

    public static int blue(int color) {
        return color & 0xFF;
    }

    /** The colour darkened by level steps of a tenth each (the shaded side of a 3-D fill). */
    public static int shade(int color, int level) {
        // The factor is 1 - level/10, floored at 0. Level 5 turns red 200 into 100, level 10 or
        // more gives black, and a negative level brightens up to the 255 clamp.
        double f = Math.max(0, 1 - level / 10.0);
        return (color & 0xFF000000) | (clamp((int) (red(color) * f)) << 16)
                | (clamp((int) (green(color) * f)) << 8) | clamp((int) (blue(color) * f));
    }

    /** The colour lightened halfway to white (the soft end of a gradient). */
    public static int softShade(int color) {
        // Integer halfway to 255: channel 100 becomes (100+255)/2 = 177.
        return (color & 0xFF000000) | (((red(color) + 255) / 2) << 16)
                | (((green(color) + 255) / 2) << 8) | ((blue(color) + 255) / 2);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
