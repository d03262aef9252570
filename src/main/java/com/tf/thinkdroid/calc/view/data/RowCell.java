/*
 * A plain holder that RowDataList reuses between layouts.
 */
package com.tf.thinkdroid.calc.view.data;

/** A cell of the row header: the row's index and its height in pixels. */
public final class RowCell {
	public int index;
	public int height;
}
