/*
 * Holds a mutable rectangle, with a copy constructor, a point test and conversion to an Android
 * float rectangle.
 */
package com.tf.thinkdroid.pdf.render;

/**
 * A rectangle in whole units: its left-top corner (x, y) and its size.
 */
public class IntRect {
	public int x;
	public int y;
	public int width;
	public int height;

	public IntRect() {
	}

	public IntRect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public IntRect(IntRect r) {
		this(r.x, r.y, r.width, r.height);
	}

	public boolean contains(int px, int py) {
		// The left and top edges are inside and the right and bottom edges outside: in a 10 by 10
		// rectangle at 0,0, point 9,9 is inside and 10,0 is not. A width of 0 contains nothing.
		return px >= x && py >= y && px < x + width && py < y + height;
	}

	public android.graphics.RectF toRectF() {
		return new android.graphics.RectF(x, y, x + width, y + height);
	}

	@Override
	public String toString() {
		return "IntRect[" + x + "," + y + " " + width + "x" + height + "]";
	}
}
