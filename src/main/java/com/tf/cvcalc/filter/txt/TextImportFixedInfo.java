/*
 * Holds the column widths of a fixed-width text import, and its constructor clears
 * isDelimitDataType so the shared settings say fixed width.
 */
package com.tf.cvcalc.filter.txt;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a text import whose columns have fixed widths.
 */
public class TextImportFixedInfo extends TextImportInfo {

	/** width of each column, in characters */
	private final List<Integer> colChars = new ArrayList<Integer>();

	public TextImportFixedInfo() {
		isDelimitDataType = false;
	}

	/** @return the width of the column, in characters */
	public int getColChar(int col) {
		// A column past the listed widths gets getColCharMaxCount, so the last column runs to the
		// end of the line.
		return col < colChars.size() ? colChars.get(col) : getColCharMaxCount();
	}

	/** @return the widest column width that a line holds */
	public int getColCharMaxCount() {
		return Integer.MAX_VALUE;
	}

	public int getColCount() {
		// Never less than 1, so with no widths the whole line is one column.
		return Math.max(1, colChars.size());
	}
}
