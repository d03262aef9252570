/*
 * Interface over a command-drawn picture. Callers ask its size, render it at the size they want
 * and release it when done.
 */
package com.tf.thinkdroid.common.image;

import android.graphics.drawable.Drawable;

import com.tf.common.imageutil.RenderOptions;

/**
 * A picture that is drawn by commands (a metafile) rather than decoded: its size, and its drawing
 * at a given size.
 */
public interface PictureBoard {

    int getWidth();

    int getHeight();

    /** Draws the picture at width x height into a picture drawable. */
    Drawable render(int width, int height, RenderOptions options);

    /** Drops what the board holds. */
    void release();
}
