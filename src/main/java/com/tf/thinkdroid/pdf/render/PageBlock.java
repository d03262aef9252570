/*
 * Copies a rectangle's fields into a block for a page; toRectF turns them into edges, so a 600 by
 * 800 block at (8, 816) gives right 608 and bottom 1616.
 */
package com.tf.thinkdroid.pdf.render;

import android.graphics.RectF;

/**
 * A page's place in the view's layout, in view pixels: its left-top corner and its size, as
 * PageRenderer.getPageBlock gives it.
 */
public class PageBlock {
	public int page;
	public int left;
	public int top;
	public int width;
	public int height;

	public PageBlock(int page, IntRect rect) {
		this.page = page;
		this.left = rect.x;
		this.top = rect.y;
		this.width = rect.width;
		this.height = rect.height;
	}

	public RectF toRectF() {
		return new RectF(left, top, left + width, top + height);
	}
}
