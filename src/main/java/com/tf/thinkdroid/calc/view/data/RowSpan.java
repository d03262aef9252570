/*
 * A plain holder that RowSpanList reuses between layouts.
 */
package com.tf.thinkdroid.calc.view.data;

/** A visible row: its index and its height in pixels (0 when hidden). */
public final class RowSpan {
	public int row;
	public int height;
}
