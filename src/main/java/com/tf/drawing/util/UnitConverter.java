/*
 * Converts line weights in points, and drawing lengths, to pixels at 96 per inch, and converts
 * pixels to EMU.
 */
package com.tf.drawing.util;

/**
 * Drawing units. Shapes are laid out in pixels of 96 per inch; an EMU is 1/914400 inch and a
 * point 1/72 inch.
 */
public final class UnitConverter {

    /**
     * 914400 EMU per inch divided by 96 pixels per inch.
     */
    public static final int EMU_PER_PIXEL = 9525;

    private UnitConverter() {
    }

    /**
     * @return a line weight in points as pixels
     */
    public static double lineWidthToPixel(float points) {
        // One point is 96/72 pixels, so a 3-point line is 4 pixels wide.
        return points * 96.0 / 72.0;
    }

    /**
     * @return a length of the drawing in pixels (the drawing already works in pixels)
     */
    public static double toPixel(double value) {
        return value;
    }

    /**
     * @return pixels as EMU
     */
    public static double toEmu(double pixels) {
        // Not rounded: 1.5 pixels gives 14287.5 EMU.
        return pixels * EMU_PER_PIXEL;
    }

}
