/*
 * Converts colour channels between sRGB and linear values, each from 0 to 1; the ColorValue
 * overloads apply the float curves to red, green and blue and leave alpha as it is.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl;

import com.tf.drawing.color.operations.ColorValue;

/**
 * The sRGB transfer curve: {@link #invGamma} turns sRGB channels into linear light, in which
 * DrawingML does its channel arithmetic, and {@link #gamma} turns them back. Alpha passes through.
 */
public final class GammaCorrection {

    private GammaCorrection() {
    }

    public static ColorValue gamma(ColorValue c) {
        return new ColorValue(gamma(c.red), gamma(c.green), gamma(c.blue), c.alpha);
    }

    public static ColorValue invGamma(ColorValue c) {
        return new ColorValue(invGamma(c.red), invGamma(c.green), invGamma(c.blue), c.alpha);
    }

    public static float gamma(float linear) {
        // Inputs at or below 0 give 0 and at or above 1 give 1, so out-of-range channels come back
        // clamped.
        if (linear <= 0) {
            return 0;
        }
        // Near black the curve is a straight line, which keeps small values from being lost to the
        // power curve.
        if (linear <= 0.0031308f) {
            return linear * 12.92f;
        }
        if (linear >= 1) {
            return 1;
        }
        // E.g. 0.214 gives about 0.5.
        return (float) (1.055 * Math.pow(linear, 1 / 2.4) - 0.055);
    }

    public static float invGamma(float srgb) {
        if (srgb <= 0) {
            return 0;
        }
        if (srgb <= 0.04045f) {
            return srgb / 12.92f;
        }
        if (srgb >= 1) {
            return 1;
        }
        // E.g. 0.5 gives about 0.214, the inverse of gamma.
        return (float) Math.pow((srgb + 0.055) / 1.055, 2.4);
    }
}
