/*
 * Maps a glyph name to its index in the inherited names array by a plain linear search.
 */
package com.tf.thinkdroid.pdf.fofi;

import com.tf.thinkdroid.pdf.pdf.PdfInput;

/** An embedded font file: its glyphs by name (names, in glyph order) and its line height. */
public class FontFile extends FoFiBase {
	public int lineHeight;

	public FontFile(PdfInput stream) {
		super(stream);
	}

	/** The glyph of a name, 0 (.notdef) when the file has none of that name. */
	public int getGlyphCode(String name) {
		// The bound is the smaller of glyphCount and the array's length, and the first matching
		// name wins.
		for (int i = 0; names != null && i < Math.min(glyphCount, names.length); i++) {
			if (name.equals(names[i])) {
				return i;
			}
		}
		return 0;
	}
}
