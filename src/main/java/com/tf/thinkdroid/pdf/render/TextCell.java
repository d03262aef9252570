/*
 * Holds one text run as parallel arrays handed in at construction, kept by reference and not
 * copied, so later changes by the caller show through the public fields and the two getters.
 */
package com.tf.thinkdroid.pdf.render;

import com.tf.thinkdroid.pdf.pdf.PageInfo;

/**
 * A run of text shown on a page, as the page blocker reads it into characters: its device
 * bounds, the page it is on, its character codes and the text they mean, one x and baseline y
 * position pair per character, the ids of its characters, its writing mode (0 horizontal) and
 * level, and its colour.
 */
public class TextCell {
	public IntRect bounds;
	public PageInfo pageInfo;
	public char[] charCodes;
	public int length;
	public int[] ids;
	public int mode;
	public int level;
	public int color;
	char[] chars;
	int[] positions;

	public TextCell(IntRect bounds, PageInfo pageInfo, char[] charCodes, char[] chars, int[] positions, int[] ids) {
		this.bounds = bounds;
		this.pageInfo = pageInfo;
		this.charCodes = charCodes;
		// length comes from charCodes, so a null charCodes throws here; length does not follow if
		// charCodes is later replaced.
		this.length = charCodes.length;
		this.chars = chars;
		this.positions = positions;
		this.ids = ids;
	}

	/** The text of the codes, one char a code. */
	public char[] getChars() {
		return chars;
	}

	/** x and baseline y of each character, in pairs. */
	public int[] getPositions() {
		return positions;
	}
}
