/*
 * Declares a shape view that can also draw its shape turned, with shifts and a zoom that place it
 * in a bitmap.
 */
package com.tf.thinkdroid.drawing.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A shape view that can draw its shape turned by the shape's rotation, shifted so that the
 * turned shape lies inside a bitmap.
 */
public interface RotatableShapeView extends ShapeView {

    public void drawRotated(Canvas canvas, Rect bounds, RectF drawingBounds, float shiftX, float shiftY, float zoom);
}
