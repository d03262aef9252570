/*
 * Holds a glyph name for each of the 256 codes, null where none is set, and a flag for strict
 * lookup.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * A Type 1 font whose glyphs are looked up by name in its font file: the glyph name of each of
 * the 256 codes, and whether every named glyph must be found there for the file to be used.
 */
public class Type1Font extends FontProgram {
	public String[] glyphNames = new String[256];
	public boolean requireAllGlyphs;
}
