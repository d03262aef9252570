package com.tf.thinkdroid.pdf.render;

/**
 * A point in device pixels or in hundredths of a point, as the renderer maps between a page and
 * its bitmap.
 */
public class IntPoint {
	public int x;
	public int y;

	public IntPoint() {
	}

	public IntPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
