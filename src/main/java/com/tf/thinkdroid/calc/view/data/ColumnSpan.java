/*
 * A plain holder that ColumnSpanList reuses from one layout to the next.
 */
package com.tf.thinkdroid.calc.view.data;

/** A visible column: its index and its width in pixels (0 when hidden). */
public final class ColumnSpan {
	public int column;
	public int width;
}
