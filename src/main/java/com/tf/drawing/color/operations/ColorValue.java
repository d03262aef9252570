/*
 * Moves between packed ARGB ints and float channels for the colour operations: fromARGB scales
 * each byte to 0–1, the operations change the fields in place, and toARGB clamps and rounds the
 * values back.
 */
package com.tf.drawing.color.operations;

import java.io.Serializable;

/**
 * A colour as four float channels, 0 to 1 when in range. The colour operations may hold other
 * meanings in the slots for a while (hue, saturation, lightness after {@link RGBtoHSL}).
 */
public class ColorValue implements Serializable {

    private static final long serialVersionUID = 1L;

    public float red;
    public float green;
    public float blue;
    public float alpha;

    /**
     * With no arguments the value is opaque black.
     */
    public ColorValue() {
        this(0, 0, 0, 1);
    }

    public ColorValue(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /**
     * @param argb a packed 0xAARRGGBB colour
     */
    public static ColorValue fromARGB(int argb) {
        // For example, 0x80FF0000 gives red 1, green 0, blue 0 and alpha 128/255, about 0.502.
        return new ColorValue(((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f,
            (argb & 0xFF) / 255f, ((argb >>> 24) & 0xFF) / 255f);
    }

    /**
     * @return the packed 0xAARRGGBB colour, each channel clamped to 0..1
     */
    public final int toARGB() {
        return (toByte(alpha) << 24) | (toByte(red) << 16) | (toByte(green) << 8) | toByte(blue);
    }

    private static int toByte(float v) {
        // Out-of-range values left by an operation are clamped and then rounded: 0.5 becomes 127.5
        // and rounds to 128, -0.2 gives 0, and 1.3 gives 255.
        v = v < 0 ? 0 : (v > 1 ? 1 : v);
        return Math.round(v * 255);
    }

    public final void set(ColorValue other) {
        set(other.red, other.green, other.blue, other.alpha);
    }

    public final void set(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /**
     * Channels 0, 1 and 2 are red, green and blue; any other channel number returns alpha.
     */
    public final float get(int channel) {
        switch (channel) {
        case 0: return red;
        case 1: return green;
        case 2: return blue;
        default: return alpha;
        }
    }

    @Override
    public String toString() {
        return "ColorValue[" + red + "," + green + "," + blue + "," + alpha + "]";
    }
}
