/*
 * Edges are public and mutable; contains treats right and bottom as outside, so Rect2(0, 0, 10,
 * 10) holds (9, 9) but not (10, 0).
 */
package com.tf.thinkdroid.pdf.render;

/** A rectangle of a page's display items, its edges in the items' units (left and top included). */
public final class Rect2 {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect2(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public boolean contains(int x, int y) {
        return x >= left && x < right && y >= top && y < bottom;
    }
}
