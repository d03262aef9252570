/*
 * Declares what a shape's drawer offers: the shape it draws, and a zoom-1 draw into given bounds.
 */
package com.tf.thinkdroid.drawing.view;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.tf.drawing.IShape;

/**
 * Something that draws one shape of a document.
 */
public interface ShapeView {

    public IShape getShape();

    /**
     * Draws the shape into the bounds, at a zoom of 1.
     */
    public void draw(Canvas canvas, Rect bounds);
}
