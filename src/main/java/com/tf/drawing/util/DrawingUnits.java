/*
 * Converts EMU lengths to points and points to pixels at 96 per inch; the results are floats and
 * are never rounded.
 */
package com.tf.drawing.util;

/**
 * Lengths of the drawing: {@link #fromEmu} and the like give points, {@link #toPixels} turns
 * points into pixels of 96 per inch.
 */
public final class DrawingUnits {

    private DrawingUnits() {
    }

    /**
     * @return EMU (1/914400 inch) as points
     */
    public static float fromEmu(long emu) {
        // 12700 EMU make a point (914400 / 72), so 25400 EMU gives 2 points and, through toPixels,
        // about 2.67 pixels.
        return emu / 12700f;
    }

    /**
     * @return points as pixels
     */
    public static float toPixels(float points) {
        return points * 96f / 72f;
    }
}
