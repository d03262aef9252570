/*
 * Holds an immutable pair of text offsets, each with a direction and a side, and normalises them
 * for callers. It can also find the word at the range's start with a word BreakIterator.
 */
package com.tf.thinkdroid.show.text;

import com.tf.show.doc.text.BadLocationException;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.Navigable;

import java.text.BreakIterator;

/**
 * A range of a text's offsets: where it starts (the anchor) and where it ends (the caret), each
 * with the direction it leans to at a line break and its side (0 leading, 1 trailing).
 */
public final class TextRange {

	public final int startOffset;
	public final Navigable.Direction startDirection;
	public final int endOffset;
	public final Navigable.Direction endDirection;
	public final int startSide;
	public final int endSide;

	public TextRange(int startOffset, Navigable.Direction startDirection, int endOffset,
			Navigable.Direction endDirection, int startSide, int endSide) {
		this.startOffset = startOffset;
		this.startDirection = startDirection;
		this.endOffset = endOffset;
		this.endDirection = endDirection;
		this.startSide = startSide;
		this.endSide = endSide;
	}

	public TextRange(int startOffset, int endOffset) {
		// Both ends lean FORWARD and take side 0.
		this(startOffset, Navigable.Direction.FORWARD, endOffset, Navigable.Direction.FORWARD, 0, 0);
	}

	/**
	 * start() and end() order the two offsets, so a backward range (7,3) gives 3 and 7.
	 */
	public int start() {
		return Math.min(startOffset, endOffset);
	}

	public int end() {
		return Math.max(startOffset, endOffset);
	}

	public boolean hasRange() {
		return startOffset != endOffset;
	}

	public boolean isEmpty() {
		return startOffset == endOffset;
	}

	/** @return the range of the word at this range's start, null where there is none */
	public TextRange selectWord(DefaultStyledDocument document) {
		try {
			String text = document.getText(0, document.getLength());
			// Clamps the start to the text's length so that a stale offset stays in range.
			int at = Math.min(start(), text.length());
			BreakIterator words = BreakIterator.getWordInstance();
			words.setText(text);
			// following gives the first boundary after the offset, and previous steps back to the
			// one before it. For "ab cd" at 3 this gives (3,5). At 2, the space, it gives (2,3).
			int end = words.following(Math.min(at, Math.max(0, text.length() - 1)));
			int begin = words.previous();
			// Returns null when no boundary is found or the span between boundaries is empty.
			if (end == BreakIterator.DONE || begin == BreakIterator.DONE || end <= begin) {
				return null;
			}
			return new TextRange(begin, end);
		} catch (BadLocationException e) {
			return null;
		}
	}
}
