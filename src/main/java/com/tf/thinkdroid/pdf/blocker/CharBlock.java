package com.tf.thinkdroid.pdf.blocker;

import com.tf.thinkdroid.pdf.render.TextCell;

public final class CharBlock {

	/* public fields*/
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int screenLeft;
	public int screenTop;
	public int screenRight;
	public int screenBottom;
	public int pageIndex;
	public char leadChar;
	public char trailChar;
	public int index;
	public int sortKey;
	public int fontSize;

	/**
	 * The next pointer chains the characters of a TextRun, and addPage walks that chain.
	 */
	public CharBlock previous = null;
	public CharBlock next = null;

	public TextCell page;

	/*****************************************************************************
	 * Function: CharBlock Description: Constructor Parameters: [in] l, t, r, b
	 * - coordinates [in] font_size - font size [in] lc, tc - characters [in]
	 * pg - text cell Return: Side Effects:
	 *****************************************************************************/
	public CharBlock(int l, int t, int r, int b, int font_size, char lc, char tc,
			TextCell pg) {
		// pg must be non-null. pageIndex is copied once and doesn't follow later changes to pg.
		// The screen coordinates stay 0 until PageBlock.addPage fills them.
		left = l;
		top = t;
		right = r;
		bottom = b;
		fontSize = font_size;
		leadChar = lc;
		trailChar = tc;
		page = pg;
		pageIndex = pg.pageInfo.index;
	}

}
