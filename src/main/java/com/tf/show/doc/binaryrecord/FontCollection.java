/*
 * Keeps a document's font names in a list whose positions are the indexes that text runs use.
 * addFont never adds a name twice, and a lookup by an index out of range returns null.
 */
package com.tf.show.doc.binaryrecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fonts of a document, which text runs name by index.
 */
public class FontCollection implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<String> fonts = new ArrayList<String>();

	public int getFontCount() {
		return fonts.size();
	}

	public String getFontName(int index) {
		return index >= 0 && index < fonts.size() ? fonts.get(index) : null;
	}

	/**
	 * @return the font a run's font name stands for: a theme's font reference ("+mj-lt",
	 *         "+mn-ea", ...) stands for the document's first font, any other name for itself
	 */
	public String resolveFontName(String name) {
		// With an empty collection, a theme reference comes back unchanged, so "+mn-ea" stays
		// "+mn-ea".
		if (name != null && name.startsWith("+") && !fonts.isEmpty()) {
			return fonts.get(0);
		}
		return name;
	}

	public int indexOf(String name) {
		return fonts.indexOf(name);
	}

	/**
	 * @return the index of the font, added when new
	 */
	public int addFont(String name) {
		// Example: with the fonts Serif and Sans, addFont("Sans") returns 1 and adds nothing,
		// while addFont("Mono") appends the name and returns 2.
		int i = fonts.indexOf(name);
		if (i < 0) {
			fonts.add(name);
			i = fonts.size() - 1;
		}
		return i;
	}
}
