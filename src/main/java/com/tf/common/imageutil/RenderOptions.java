package com.tf.common.imageutil;

/**
 * How a picture board renders: a picture is drawn whole unless clipped.
 */
public class RenderOptions {

    /** Whether the drawing is cut at the board's bounds. */
    public boolean clip = true;
}
