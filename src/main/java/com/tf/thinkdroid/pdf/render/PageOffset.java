/*
 * Holds a page number and two public mutable coordinates, which only the constructor sets.
 */
package com.tf.thinkdroid.pdf.render;

/**
 * Where a page's top-left corner stands on the view, in view pixels, as
 * PdfDocumentRenderer.getPageOffset gives it.
 */
public class PageOffset {
	public int page;
	public int x;
	public int y;

	public PageOffset(int page, int x, int y) {
		this.page = page;
		this.x = x;
		this.y = y;
	}
}
