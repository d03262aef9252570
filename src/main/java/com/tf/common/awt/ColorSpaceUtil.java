/*
 * Converts HSL colours to RGB, with every channel as a float from 0 to 1.
 */
package com.tf.common.awt;

/**
 * Colour space conversions on channels from 0 to 1.
 */
public final class ColorSpaceUtil {

    private ColorSpaceUtil() {
    }

    /**
     * @param h hue, 0 to 1 for a full turn
     * @param s saturation, 0 to 1
     * @param l lightness, 0 to 1
     * @return {red, green, blue}, each 0 to 1
     */
    public static float[] hslToRgb(float h, float s, float l) {
        // Zero saturation is a grey, so all three channels equal the lightness.
        if (s == 0) {
            return new float[] { l, l, l };
        }
        // q and p are the top and bottom of the channel range; example: l = 0.25 and s = 1 give q
        // = 0.5 and p = 0.
        float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
        float p = 2 * l - q;
        // Red and blue take the hue shifted by a third of a turn in each direction.
        return new float[] { hueToChannel(p, q, h + 1f / 3), hueToChannel(p, q, h), hueToChannel(p, q, h - 1f / 3) };
    }

    private static float hueToChannel(float p, float q, float t) {
        // Shifted hues are wrapped back into 0 to 1 before the segment is picked.
        if (t < 0) {
            t += 1;
        }
        if (t > 1) {
            t -= 1;
        }
        if (t < 1f / 6) {
            return p + (q - p) * 6 * t;
        }
        if (t < 1f / 2) {
            return q;
        }
        if (t < 2f / 3) {
            return p + (q - p) * (2f / 3 - t) * 6;
        }
        return p;
    }
}
