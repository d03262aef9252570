/*
 * Gives drawing code one destination of two kinds: a bitmap with a canvas over it, or a
 * display-item list with a page size. Exactly one of canvas and items is set, so callers test
 * which one to use. A bitmap target is erased to white when it is made and again on invalidate.
 */
package com.tf.thinkdroid.pdf.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.tf.thinkdroid.pdf.render.PageView;

import java.util.Vector;

/**
 * Where a page is drawn: a bitmap, white at the start, and the canvas over it; or, for the
 * renderer's page cache, a list that the drawing is recorded into as display items (in points of
 * a page width by height, y down).
 */
public class RenderTarget {
	final Bitmap bitmap;
	final Canvas canvas;
	/** The display items recorded, when this target records instead of drawing. */
	final Vector items;
	final int width;
	final int height;
	/** The name the target is found by (PdfDocumentRenderer.findPageView). */
	public String name;
	/** The view the page is shown in; annotations are drawn only for one that is not suppressed. */
	public PageView view;

	RenderTarget(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.canvas = new Canvas(bitmap);
		this.items = null;
		// The size is taken from the bitmap itself, so width and height always match its pixels.
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		bitmap.eraseColor(Color.WHITE);
	}

	RenderTarget(Vector items, int width, int height) {
		this.bitmap = null;
		this.canvas = null;
		this.items = items;
		this.width = width;
		this.height = height;
	}

	/** A thumbnail-only target draws no annotations. */
	boolean isPreviewOnly() {
		// This is always false here, so every target of this class draws annotations when its view
		// allows it.
		return false;
	}

	/** What was drawn is out of date: a bitmap target starts white again. */
	public void invalidate() {
		// A recycled bitmap can't be erased, so it is passed over; a recording target has no
		// bitmap and nothing to clear.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.eraseColor(Color.WHITE);
		}
	}

	void flush() {
	}
}
