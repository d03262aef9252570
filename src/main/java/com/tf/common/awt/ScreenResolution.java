/*
 * Gives the layout dpi by priority: a positive value from setDpi, then the public
 * resolutionProvider, then 96.
 */
package com.tf.common.awt;

/**
 * The resolution of the screen that documents are laid out for (dots an inch; 96 until set).
 */
public final class ScreenResolution {

    /** Where the resolution comes from on this platform. */
    public interface ResolutionProvider {
        int getDpi();
    }

    /**
     * Set by platform code, and consulted only while no positive dpi has been set.
     */
    public static ResolutionProvider resolutionProvider;
    private static int dpi;

    private ScreenResolution() {
    }

    public static void setDpi(int value) {
        dpi = value;
    }

    /** The set resolution, else the provider's. */
    public static int getDpi() {
        return dpi > 0 ? dpi : resolutionProvider != null ? resolutionProvider.getDpi() : 96;
    }
}
