/*
 * Gives ScreenResolution the device's density dpi.
 */
package com.tf.thinkdroid.common.util;

import android.content.res.Resources;

import com.tf.common.awt.ScreenResolution;

/**
 * The screen resolution of the device (its density dpi).
 */
public final class AndroidResolutionProvider implements ScreenResolution.ResolutionProvider {

    @Override
    public int getDpi() {
        // Reads the system resources, so no context is needed. The value is a density bucket such
        // as 320 or 480, not the measured dpi.
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }
}
