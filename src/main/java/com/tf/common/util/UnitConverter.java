/*
 * Converts lengths with the display's scale and dpi from DisplayResolution, or, in convert, with
 * the system display metrics and TypedValue units.
 */
package com.tf.common.util;

import android.util.TypedValue;

import com.tf.common.awt.DisplayResolution;

/**
 * Converts between the display's pixels, density-independent pixels and twips (1/1440 inch),
 * at the display's resolution.
 */
public final class UnitConverter {
    private static final float TWIPS_PER_INCH = 1440f;

    private UnitConverter() {
    }

    public static float dipToPx(float dip) {
        // At scale 2, 10 dip gives 20 px.
        return dip * DisplayResolution.getScale();
    }

    public static float pxToDip(float px) {
        return px / DisplayResolution.getScale();
    }

    public static float pixelToTwip(float px) {
        // At 160 dpi, 160 px is one inch and gives 1440 twips.
        return px * TWIPS_PER_INCH / DisplayResolution.getDpi();
    }

    public static float twipToPixel(float twip) {
        return twip * DisplayResolution.getDpi() / TWIPS_PER_INCH;
    }

    /** A value in one TypedValue unit (px, dip, sp, pt, in, mm) in another. */
    public static float convert(int fromUnit, float value, int toUnit) {
        android.util.DisplayMetrics dm = android.content.res.Resources.getSystem().getDisplayMetrics();
        // Both units go through pixels: the value is turned into pixels, then divided by the
        // pixels in one target unit, so 1 inch to mm gives 25.4 at any density.
        float px = TypedValue.applyDimension(fromUnit, value, dm);
        return px / TypedValue.applyDimension(toUnit, 1f, dm);
    }
}
