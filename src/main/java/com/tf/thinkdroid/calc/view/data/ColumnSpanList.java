/*
 * Fills reused ColumnSpan entries in order; clear followed by add rebuilds the list without
 * allocating once it has grown.
 */
package com.tf.thinkdroid.calc.view.data;

/** The visible columns of a pane, left to right. */
public final class ColumnSpanList extends ItemList {
	@Override
	protected Object create() {
		return new ColumnSpan();
	}

	public final ColumnSpan add(int column, int width) {
		ColumnSpan span = (ColumnSpan) next();
		span.column = column;
		span.width = width;
		return span;
	}
}
