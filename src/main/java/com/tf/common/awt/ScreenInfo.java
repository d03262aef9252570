/*
 * Reads the screen density from the system display metrics.
 */
package com.tf.common.awt;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The resolution of the device's screen.
 */
public final class ScreenInfo {

    private ScreenInfo() {
    }

    /**
     * @return the screen's density in dots per inch
     */
    public static int getDpi() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // A density that is not positive falls back to DisplayMetrics.DENSITY_DEFAULT, which is
        // 160.
        return metrics.densityDpi > 0 ? metrics.densityDpi : DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * @return the screen's density class (DisplayMetrics.DENSITY_*)
     */
    public static int getDensity() {
        // Returns the dpi value itself, the same as getDpi.
        return getDpi();
    }
}
