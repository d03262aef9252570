package com.tf.thinkdroid.calcchart.view.util;

import android.graphics.Paint;

/**
 * Measures text with a paint that is set before each measurement.
 */
public final class TextMeasurer {

	private Paint paint;

	public TextMeasurer() {
	}

	public TextMeasurer(Paint paint) {
		this.paint = paint;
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

	/** The height of a line: ascent to descent plus the leading. */
	public final float getLineHeight() {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return fm.leading + fm.descent - fm.ascent;
	}
}
