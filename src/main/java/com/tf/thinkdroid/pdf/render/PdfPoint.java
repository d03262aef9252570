/*
 * Public mutable coordinates; the copy constructor gives an independent point, so the renderer's
 * scroll position can't be moved through a caller's point.
 */
package com.tf.thinkdroid.pdf.render;

/**
 * A point in whole units: a scroll position, an offset in a page, or a point on the screen.
 */
public class PdfPoint {
	public int x;
	public int y;

	public PdfPoint() {
	}

	public PdfPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public PdfPoint(PdfPoint p) {
		this(p.x, p.y);
	}
}
