/*
 * Holds a public mutable width and height; the renderer's pageSize swaps them for a quarter-turned
 * view.
 */
package com.tf.thinkdroid.pdf.render;

/**
 * A page's size in pixels at some resolution, as PdfDocumentRenderer.getPageSize gives it.
 */
public class PageSize {
	public int width;
	public int height;

	public PageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
