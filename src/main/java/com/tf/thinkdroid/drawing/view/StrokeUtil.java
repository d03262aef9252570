/*
 * Turns line weights in points into on-screen stroke widths.
 */
package com.tf.thinkdroid.drawing.view;

/**
 * Line weights on screen.
 */
public final class StrokeUtil {

    private StrokeUtil() {
    }

    /**
     * @param weight a line weight in points
     * @param scale the zoom of the drawing
     * @return the stroke width in pixels; at least one pixel, so that hairlines show
     */
    public static float toStrokeWidth(double weight, float scale) {
        // Points are 1/72 inch and pixels are taken at 96 per inch, so 1.5 pt at zoom 2 gives 4
        // px.
        float width = (float) (weight * 96.0 / 72.0 * scale);
        return Math.max(1f, width);
    }
}
