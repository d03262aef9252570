/*
 * Holds the current range and, while the selection is extended, the range it grew from. Setting or
 * collapsing the selection drops that anchor.
 */
package com.tf.thinkdroid.show.text;

/**
 * The text selected in a text view: its range, and the range it started from while it grows.
 */
public final class Selection {

	private TextRange range;
	private TextRange anchorRange;

	public Selection(TextRange range) {
		this.range = range;
	}

	public TextRange getRange() {
		return range;
	}

	public void setRange(TextRange range) {
		this.range = range;
		this.anchorRange = null;
	}

	/** @return the range the selection started from, null when it was set at once */
	public TextRange getAnchorRange() {
		return anchorRange;
	}

	/** Moves the selection to a new range; expanded, it keeps the old range as its anchor. */
	public void updateSelection(TextRange oldRange, TextRange newRange, boolean expand) {
		if (expand) {
			// The anchor is caught only on the first extending move, so repeated extends keep one
			// fixed start.
			if (anchorRange == null) {
				anchorRange = oldRange;
			}
			TextRange anchor = anchorRange;
			// Example: with anchor (3,3), extending to end 7 gives (3,7). Extending then to end 1
			// gives (3,1), whose start() is 1 and end() is 3.
			this.range = new TextRange(anchor.startOffset, anchor.startDirection, newRange.endOffset,
				newRange.endDirection, anchor.startSide, newRange.endSide);
		} else {
			anchorRange = null;
			this.range = newRange;
		}
	}

	/** Collapses the selection onto a range's caret (its end). */
	public void collapseTo(TextRange to) {
		if (to != null) {
			this.anchorRange = null;
			// Both ends take the caret's offset, direction and side, so the result has no range.
			this.range = new TextRange(to.endOffset, to.endDirection, to.endOffset, to.endDirection, to.endSide,
				to.endSide);
		}
	}
}
