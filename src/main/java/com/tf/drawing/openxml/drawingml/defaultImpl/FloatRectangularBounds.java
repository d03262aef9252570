/*
 * Holds a shape's position and size as floats and rounds them only when getRect is asked for an
 * integer rectangle.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl;

import com.tf.drawing.IShape;
import com.tf.drawing.ShapeBounds;

import java.awt.Rectangle;

/**
 * Bounds kept as floats while an a:xfrm is read (a:off, a:ext), rounded when used.
 */
public class FloatRectangularBounds extends ShapeBounds {

    private static final long serialVersionUID = 1L;

    public float x;
    public float y;
    public float width;
    public float height;

    public FloatRectangularBounds() {
    }

    public FloatRectangularBounds(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void setX(float x) {
        this.x = x;
    }

    public final void setY(float y) {
        this.y = y;
    }

    public final void setWidth(float width) {
        this.width = width;
    }

    public final void setHeight(float height) {
        this.height = height;
    }

    @Override
    public Rectangle getRect(IShape shape) {
        // Edges are rounded, not the size, so touching shapes stay touching; e.g. x 0.4 and width
        // 0.4 give left 0 and right 1, width 1, where rounding the width alone would give 0.
        int left = Math.round(x), top = Math.round(y);
        return new Rectangle(left, top, Math.round(x + width) - left, Math.round(y + height) - top);
    }
}
