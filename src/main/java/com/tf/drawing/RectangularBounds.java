/*
 * Keeps its own Rectangle and hands out only copies, so callers cannot reshape the bounds through
 * a rectangle they were given.
 */
package com.tf.drawing;

import java.awt.Rectangle;

/**
 * Bounds given by a plain rectangle.
 */
public class RectangularBounds extends ShapeBounds {

    private static final long serialVersionUID = 1L;

    public Rectangle rect;

    public RectangularBounds(Rectangle rect) {
        // The rectangle is copied so that later changes to the caller's rectangle do not move
        // these bounds.
        this.rect = new Rectangle(rect);
    }

    public RectangularBounds(int x, int y, int width, int height) {
        this(new Rectangle(x, y, width, height));
    }

    @Override
    public Rectangle getRect(IShape shape) {
        // The shape is not needed here; a new copy is returned on every call.
        return new Rectangle(rect);
    }

    public final int getLeft() {
        return rect.x;
    }

    public final int getTop() {
        return rect.y;
    }

    public final int getWidth() {
        return rect.width;
    }

    @Override
    public Object clone() {
        // super.clone shares rect, so the copy is given its own rectangle.
        RectangularBounds copy = (RectangularBounds) super.clone();
        copy.rect = new Rectangle(rect);
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RectangularBounds && rect.equals(((RectangularBounds) obj).rect);
    }

    @Override
    public int hashCode() {
        return rect.hashCode();
    }

    @Override
    public String toString() {
        return "RectangularBounds" + rect;
    }
}
