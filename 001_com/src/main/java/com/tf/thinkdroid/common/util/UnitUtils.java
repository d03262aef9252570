package com.tf.thinkdroid.common.util;

import android.content.res.Resources;

/**
 * Screen units.
 */
public final class UnitUtils {

    private UnitUtils() {
    }

    /** Pixels of a length in density-independent pixels, at the screen's density. */
    public static float dipToPixel(float dip) {
        return dip * Resources.getSystem().getDisplayMetrics().density;
    }
}
