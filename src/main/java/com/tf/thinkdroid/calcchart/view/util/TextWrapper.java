package com.tf.thinkdroid.calcchart.view.util;

import android.graphics.Paint;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Splits text into lines whose measured width stays within maxWidth, breaking after space runs,
 * where char classes change, or inside a run.
 */
public final class TextWrapper implements Iterator {
	
	private Paint paint;
	private StringBuilder line = new StringBuilder();
	/** current position starts at or after this character index */
	int position;
	private int textLength;
	/** estimated number of characters that fit into maxWidth */
	int charsPerChunk;
	private String text;
	private float maxWidth;
	private int wordStart;
	private TextMeasurer measurer = new TextMeasurer();
	private WordIterator wordIterator = new WordIterator();
	private float spaceWidth;
	private int spaceCount;
	float averageCharWidth;
	private float lineWidth;

	@Override
	public final Object next() {
		return nextLine();
	}

	TextWrapper() {
	}

	public TextWrapper(String s, Paint paint, float maxWidth) {
		setup(s, paint, maxWidth);
	}

	void setup(String s, Paint paint, float maxWidth) {
		this.text = s;
		this.paint = paint;
		this.maxWidth = maxWidth;
		
		this.textLength = s.length();
		this.spaceWidth = paint.measureText(" ");
		measurer.setPaint(paint);
		this.averageCharWidth = paint.measureText("A");
		// Example: a maxWidth of 100 and an "A" 8 wide give 12 chars per chunk.
		this.charsPerChunk = (int) (maxWidth / averageCharWidth);
	}

	@Override
	public final boolean hasNext() {
		return position < textLength;
	}

	@Override
	public final void remove() {
		throw new UnsupportedOperationException();
	}
	
	/** @return the next line, or null if position is already at the end of the text */
	public final String nextLine() {
		
		Paint bp = paint;
		TextMeasurer measurer = this.measurer;
		StringBuilder line = this.line;
		
		int l = textLength; // character limit
		String chunk = null; // the next chunk
		
		while (position < l) {
			int maxch = textLength;
			String s = text;

			// (re-)initialize state variables:
			wordStart = position;
			
			// Only a fresh line jumps ahead, so its first chunk covers the estimate plus the rest
			// of the word there.
			if (line.length() == 0) {
				// at the beginning of a new line, skip ahead by the estimated chars per line
				position += charsPerChunk;
				if (position > maxch) {
					position = maxch;
				}
			}
			// find the space run following the position
			int i = position;
			int spaceStart = -1;
			boolean inSpaces = false;
			// calculate end of the space run, but calculate its width later
			scanChars: for (; i < maxch; i++) {
				if (s.charAt(i) == ' ') {
					// Counts only the first space run after position; spaceCount is reset only
					// when the spaces are appended or the line is taken.
					spaceCount++;
					if (!inSpaces) {
						spaceStart = i; // spaces start here
						inSpaces = true;
						continue;
					}
				} else if (inSpaces) {
					// i now points to the char following the space run
					break scanChars;
				}
			}
			if (i < maxch) {
				// The chunk stops before the space run, and position moves past it.
				chunk = s.substring(wordStart, spaceStart);
				position = i; // segment starts at this char index
			} else if (position <= maxch) {
				// no text follows a space run: the chunk extends to the end of the text
				chunk = s.substring(wordStart);
				position = maxch;
			} else {
				chunk = null;
			}

			// calculate chunk width:
			float chunkWidth = measurer.measure(chunk);
			lineWidth += chunkWidth;

			if (lineWidth <= maxWidth) {
				line.append(chunk);
				// lineWidth does not include spaces
			} else {
				
				// The chunk overflows, so its width is undone and it is placed run by run instead.
				lineWidth -= chunkWidth;

				// wrap
				WordIterator wrapper = wordIterator;
				wrapper.setText(chunk);
				int charsAdded = 0;
				while (wrapper.hasNext()) {
					String word = wrapper.nextWord();
					float wordWidth = measurer.measure(word);
					lineWidth += wordWidth;
					if (lineWidth <= maxWidth) {
						line.append(word);
						charsAdded += word.length();
						continue;
					}
					// word too long
					lineWidth -= wordWidth;
					boolean lineEmpty = lineWidth == 0;
					// A run starting with a non-word char may be split anywhere. A word run is
					// split only on an empty line; otherwise it moves whole to the next line.
					if (lineEmpty || !isWordChar(word.charAt(0))) {
						// wrapping a long word, or the line would stay empty:
						// add the part of the word that fits
						int charsToAdd = fitPrefix(word, 0, bp, maxWidth - lineWidth, lineEmpty);
						String gobbet = word.substring(0, charsToAdd);
						float gobbetWidth = bp.measureText(gobbet);
						lineWidth += gobbetWidth;
						line.append(gobbet);
						charsAdded += charsToAdd;
						if (charsToAdd == word.length()) {
							continue;
						}
					}
					// line is full; the next line starts after the chars added so far
					position = wordStart + charsAdded;
					return takeLine();
				}
			}

			// spaces must either fit or go to the next line.
			if (lineWidth + spaceWidth * spaceCount <= maxWidth) {
				lineWidth += spaceWidth * spaceCount;
				for (int ii = spaceCount - 1; ii >= 0; ii--) {
					line.append(' ');
				}
				spaceCount = 0;
			} else {
				return takeLine();
			}
		}
		// end of the text reached
		if (position == textLength) {
			if (line.length() > 0) {
				return takeLine();
			} else {
				return chunk;
			}
		} else {
			throw new NoSuchElementException();
		}
	}

	/** returns the StringBuilder text and resets the StringBuilder to 0 length */
	private String takeLine() {
		String t = line.toString();
		clearLine();
		return t;
	}

	void clearLine() {
		spaceCount = 0;
		lineWidth = 0;
		line.setLength(0);
	}

	/** Returns true if the first character that is neither a digit nor whitespace is a
	 * right-to-left character. */
	public static boolean containsRtl(String s) {
		if (s == null) {
			return false;
		}
		for (int i = 0, n = s.length(); i < n; i++) {
			char ch = s.charAt(i);
			if (isRtlChar(ch)) {
				return true;
			} else if (Character.isDigit(ch) || Character.isWhitespace(ch)) {
				continue;
			} else {
				return false;
			}
		}
		return false;
	}
	
	/** Measures text in the passed String and returns the number of characters that don't
	 * exceed the width of leftoverWidth, assuming the String begins at the current
	 * paint cursor. The returned number will be zero if the first character is too wide,
	 * unless forceWidthLimit is true, in which case the first character is always included.
	 */
	private static int fitPrefix(
			String t, int start, Paint paint, float leftoverWidth,
			boolean forceWidthLimit) {
		
		// t must not be empty. Counts are in UTF-16 units, and a surrogate pair is never split;
		// with forceWidthLimit a leading pair is kept whole.
		final int len = t.length();
		char ch = t.charAt(0);
		boolean surrogate = isSurrogate(ch);
		int i = 2;
		float totalWidth = 0;
		// measure first char
		if (surrogate) {
			totalWidth = paint.measureText(t.substring(0, 2));
			if (totalWidth > leftoverWidth) {
				if (forceWidthLimit) {
					return 2;
				}
				return 0;
			}
		} else {
			totalWidth = paint.measureText(String.valueOf(ch));
			if (totalWidth > leftoverWidth) {
				if (forceWidthLimit) {
					// break after the first char.
					return 1;
				}
				return 0;
			}
			i = 1;
		}

		while (i < len) {
			ch = t.charAt(i);
			float charWidth = paint.measureText(String.valueOf(ch));
			// A surrogate unit is measured with the unit after it; if the pair overflows, i steps
			// back so that neither unit is counted.
			if (isSurrogate(ch)) {
				i++;
				charWidth += paint.measureText(String.valueOf(t.charAt(i)));
			}
			totalWidth += charWidth;
			if (totalWidth > leftoverWidth) {
				if (isSurrogate(ch)) {
					i--;
				}
				break;
			}
			i++;
		}
		return i;
	}

	/**
	 * Every char below U+0080, including space and punctuation, is a word char, as is
	 * U+0590..U+08FF; CJK chars and surrogates, for example, are not.
	 */
	static boolean isWordChar(char ch) {
		return ((ch & 0xFF80) == 0) // ASCII char
				|| (ch >= 0x590 && ch <= 0x8FF); // U+0590..U+08FF
	}
	
	public static boolean isRtlChar(char ch) {
		return ch >= 0x0590 && ch <= 0x08FF;
	}
	
	public static boolean isArabicChar(char c) {
		return c >= 0x0600 && c <= 0x06ff;
	}
	
	private static boolean isSurrogate(char c) {
		return c >= 0xD800 && c < 0xDFFF;
	}
	
	/**
	 * Returns alternating runs of word and non-word chars, one per call; each run is non-empty,
	 * and the last reaches the end of the text.
	 */
	static final class WordIterator implements Iterator {
		String text;
		int length;
		int index;
		boolean inWord;
		int wordStart;
		int runStart; // non-word segment starts here
		
		@Override
		public final Object next() {
			return nextWord();
		}
		
		@Override
		public final boolean hasNext() {
			return index < length;
		}
		
		@Override
		public final void remove() {
			throw new UnsupportedOperationException();
		}
		
		public final String nextWord() {
			String t = text;
			for (int i = index; i < length; ++i) {
				if (isWordChar(t.charAt(i))) {
					if (!inWord) {
						// this is the first word char. 
						inWord = true;
						wordStart = i;
						index = i; // next() starts at this char
						return t.substring(runStart, i);
						// runStart is the start of a non-word segment
						// works even with empty no-word segments
					}
				} else { // space, punctuation or surrogate
					if (!inWord) {
						continue;
					}
					// first non-word char after word chars
					inWord = false;
					runStart = i;
					index = i;
					return t.substring(wordStart, i);
				}
			}
			if (index >= length) { // end of input reached
				throw new NoSuchElementException();
			}
			// rest of the text...
			int rs = index;
			index = length;
			return t.substring(rs);
		}
		
		final void setText(String s) {
			if (s.length() <= 0) {
				throw new IllegalArgumentException("empty string");
			}
			text = s;
			length = s.length();
			inWord = isWordChar(text.charAt(0));
			index = 0;
			wordStart = 0;
			runStart = 0;
		}
	}
}
