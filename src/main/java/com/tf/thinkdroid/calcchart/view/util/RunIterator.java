package com.tf.thinkdroid.calcchart.view.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over runs of text that guarantees that the runs for a given word will not be
 * broken up into separate segments.
 */
final class RunIterator implements Iterator {
	TextLayoutBuilder runs;
	int runCount;
	
	/** the current segment begins at this run */
	int runIndex;
	/** the current segment begins at this char within the run */
	int charIndex;
	
	/** true if we are currently iterating over consecutive word chars */
	boolean inWord;
	
	/** the current word begins at this run */
	int wordStartRun;
	/** the current word begins at this char within the run */
	int wordStartChar;
	
	/** the next segment begins at this run */
	int pendingRun;
	/** the next segment begins at this char within the run */
	int pendingChar;

	@Override
	public final Object next() {
		return nextSegment();
	}

	@Override
	public final boolean hasNext() {
		// nextSegment sets runIndex to runCount after returning the final tail.
		return runIndex < runCount;
	}

	@Override
	public final void remove() {
		throw new UnsupportedOperationException();
	}
	
	/*
	What this does:
	If range doesn't begin at a word boundary, sets the next range to begin at that
		point, and ends at the next word boundary.
	If the range already starts at a word boundary, moves to next boundary, and
		begins pending range there
	 */
	public final TextLayoutBuilder nextSegment() {
		// A new builder per segment, with the same base font and zoom as the source runs.
		TextLayoutBuilder s = TextLayoutBuilder.obtain(runs.baseFont, runs.zoomFactor);
		
		int ri = runIndex; // run index
		int ci = charIndex; // char index within run
		int rs = runCount; // number of runs
		int rc = 0; // char count
		
		while (ri < rs) {
			String t = runs.getRun(ri).content;
			rc = t.length();
			for (; ci < rc; ++ci) {
				if (TextWrapper.isWordChar(t.charAt(ci))) {
					// Returns the non-word text from the pending break point up to this word char;
					// the range is empty when the word starts right at that point.
					if (!inWord) { // first word char. segment starts here.
						inWord = true;
						runIndex = ri;
						charIndex = ci;
						wordStartRun = ri; 
						wordStartChar = ci;
						appendRange(s, pendingRun, ri, pendingChar, ci);
						return s;
					}
				} else { // non-word char
					if (!inWord) {
						continue;
					}
					// this char ends word, segment ranges before this point.
					inWord = false;
					runIndex = ri;
					charIndex = ci;
					// The next segment, returned when the following word begins, starts at this
					// separator.
					pendingChar = ci; // non-word char -> range break point.
					pendingRun = ri;		
					appendRange(s, wordStartRun, ri, wordStartChar, ci);
					return s;
				}
			}
			ci = 0;
			++ri;
		}
		// runs exhausted.
		if (runIndex >= runCount) {
			throw new NoSuchElementException();
		}
		appendRange(s, runIndex, ri - 1, charIndex, rc);
		runIndex = runCount; // indicates end
		charIndex = 0;
		return s;
	}
	
	/** appends text from a range of text runs to a TextLayoutBuilder. if the range spans
	 *  multiple runs, multiple append() calls will be made on the TextLayoutBuilder.
	 */
	private void appendRange(TextLayoutBuilder builder, int r1, int r2, int c1, int c2) {
		if (r1 == r2) {
			builder.append(runs.getRun(r1).substringRange(c1, c2));
		} else {
			builder.append(runs.getRun(r1).substringFrom(c1));
			while (++r1 < r2) {
				// Middle runs are appended whole, as the same instances.
				builder.append(runs.getRun(r1)); // note: r1 will change!
			}
			// A c2 of 0 ends the range at the start of r2, so nothing of r2 is taken.
			if (c2 > 0) {
				builder.append(runs.getRun(r2).substringRange(0, c2));
			}
		}
	}
}
