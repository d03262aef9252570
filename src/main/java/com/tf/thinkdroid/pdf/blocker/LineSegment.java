/*
 * A plain mutable record for one text line. The constructor fixes its geometry and metadata, while
 * the run and link fields start null and are filled in afterwards. Those links thread each line
 * into two doubly linked lists, one over the page and one within its block, so code that edits
 * them must keep both directions consistent.
 */
package com.tf.thinkdroid.pdf.blocker;

/**
 * One line of text as the page blocker builds it: its bounds, baseline, font size, level and
 * direction (0 horizontal, 1 vertical), its text runs (firstRun..lastRun), the page's line list
 * (prevLine/nextLine), the lines of its block (prevInBlock/nextInBlock), and whether it was merged
 * into another block.
 */
public final class LineSegment {
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int baseline;
	public int id;
	public int fontSize;
	public int level;
	public int direction;
	public TextRun firstRun;
	public TextRun lastRun;
	public LineSegment nextLine;
	public LineSegment prevLine;
	public LineSegment nextInBlock;
	public LineSegment prevInBlock;
	public boolean merged;

	public LineSegment(int left, int top, int right, int bottom, int baseline, int id, int fontSize, int level,
			int direction) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.baseline = baseline;
		this.id = id;
		this.fontSize = fontSize;
		this.level = level;
		this.direction = direction;
	}
}
