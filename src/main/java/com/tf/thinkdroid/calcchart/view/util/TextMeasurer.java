package com.tf.thinkdroid.calcchart.view.util;

import android.graphics.Paint;

/**
 * Measures text with a paint that is set before each measurement.
 */
public final class TextMeasurer {

	private Paint paint;

	public TextMeasurer() {
	}

	public final void setPaint(Paint paint) {
		this.paint = paint;
	}

	/** The advance width of the text. */
	public final float measure(CharSequence text) {
		if (text == null || text.length() == 0) {
			return 0.0F;
		}
		return paint.measureText(text, 0, text.length());
	}
}
