/*
 * Fills reused RowSpan entries in order, top to bottom, after clear.
 */
package com.tf.thinkdroid.calc.view.data;

/** The visible rows of a pane, top to bottom. */
public final class RowSpanList extends ItemList {
	@Override
	protected Object create() {
		return new RowSpan();
	}

	public final RowSpan add(int row, int height) {
		RowSpan span = (RowSpan) next();
		span.row = row;
		span.height = height;
		return span;
	}
}
