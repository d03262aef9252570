/*
 * Gives the dpi the document engines use: a positive value set by setFixedDpi, else the system
 * display density, and its scale against 160 dpi.
 */
package com.tf.common.awt;

import android.content.res.Resources;

/**
 * The display's resolution as the document engines use it: the scale to a 160 dpi display, from
 * a fixed dpi when the product sets one, else from the display.
 */
public final class DisplayResolution {
    private static int fixedDpi;

    private DisplayResolution() {
    }

    public static void setFixedDpi(int dpi) {
        fixedDpi = dpi;
    }

    public static int getDpi() {
        return fixedDpi > 0 ? fixedDpi : Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    public static float getScale() {
        // Example: 240 dpi gives a scale of 1.5.
        return getDpi() / 160f;
    }
}
