/*
 * Holds a mutable rectangle as four edges; width and height are derived from them, not stored.
 */
package com.tf.ni;

/**
 * A rectangle in pixels that the document engine fills (left, top, right, bottom).
 */
public class Bounds {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Bounds() {
    }

    public Bounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public int getWidth() {
        // Edges (10, 20, 110, 70) give width 100 and height 50; a right edge left of the left edge
        // gives a negative width.
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    /**
     * Shifts both edges on each axis, so width and height stay the same.
     */
    public void moveBy(int dx, int dy) {
        left += dx;
        right += dx;
        top += dy;
        bottom += dy;
    }

    public void set(Bounds b) {
        left = b.left;
        top = b.top;
        right = b.right;
        bottom = b.bottom;
    }
}
