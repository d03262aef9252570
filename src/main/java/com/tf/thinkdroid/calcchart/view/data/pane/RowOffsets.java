/*
 * SheetView fills one for each pane, and getRowData fills one for its caller.
 */
package com.tf.thinkdroid.calcchart.view.data.pane;

/**
 * Where a pane's rows start: its first row and how many pixels of it are scrolled out of view.
 */
public final class RowOffsets {

	public int startRow;

	public int offset;
}
