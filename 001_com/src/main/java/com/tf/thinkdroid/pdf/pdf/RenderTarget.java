package com.tf.thinkdroid.pdf.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Where a page is drawn: a bitmap, white at the start, and the canvas over it.
 */
class RenderTarget {
	final Bitmap bitmap;
	final Canvas canvas;

	RenderTarget(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.canvas = new Canvas(bitmap);
		bitmap.eraseColor(Color.WHITE);
	}

	/** A thumbnail-only target draws no annotations. */
	boolean isPreviewOnly() {
		return false;
	}

	void flush() {
	}
}
