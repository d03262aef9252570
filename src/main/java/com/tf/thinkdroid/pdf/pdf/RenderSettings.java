/*
 * Holds one device flag, reached through the shared instance, that the drawing code checks before
 * decoding large images; readers must allow for instance being null.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * Settings of the device for drawing: on a device low on memory, large JPEG 2000 images are
 * decoded at a smaller scale. None are set (instance stays null) unless a device sets them.
 */
final class RenderSettings {
    static RenderSettings instance;
    private final boolean lowMemory;

    RenderSettings(boolean lowMemory) {
        this.lowMemory = lowMemory;
    }

    boolean isLowMemory() {
        return lowMemory;
    }
}
