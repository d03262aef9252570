/*
 * Gives DrawingImageManager one sixteenth of the heap's maximum size, capped at Integer.MAX_VALUE
 * so it fits an int.
 */
package com.tf.thinkdroid.drawing.image;

/**
 * Sets up the drawing's bitmap cache when a document screen starts (TFActivity loads this class
 * by name).
 */
public class DrawingInitalizer {

    public void init() {
        DrawingImageManager.init((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 16));
    }
}
