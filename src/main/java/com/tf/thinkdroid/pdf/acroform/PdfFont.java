/*
 * Wraps a font program, a size and a drawing mode into a RenderedFont that is shared through the
 * renderer's cache. There are two ways to build one. Built from a name, it creates a Type1 font
 * dictionary, with a /Differences encoding when getEncodingName supplies one, then makes a
 * FontProgram and applies its encoding. Built from an existing FontProgram, it copies the
 * program's name, id and average width. Both paths hash the program's properties with the scaled
 * size and mode to reuse a cached RenderedFont. StandardFont maps short names to the base font
 * names and provides the encoding text.
 */
package com.tf.thinkdroid.pdf.acroform;

import com.tf.thinkdroid.pdf.fofi.FontFile;
import com.tf.thinkdroid.pdf.pdf.CharCodeMap;
import com.tf.thinkdroid.pdf.pdf.FontProgram;
import com.tf.thinkdroid.pdf.pdf.PDFArray;
import com.tf.thinkdroid.pdf.pdf.PDFDict;
import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;
import com.tf.thinkdroid.pdf.pdf.PdfNumber;
import com.tf.thinkdroid.pdf.pdf.Type1Font;
import com.tf.thinkdroid.pdf.render.RenderedFont;

public class PdfFont {

	protected String fontName, fontId;
	protected float avgWidth;
	public float fontSize;
	protected PdfDocumentRenderer cache;
	public RenderedFont renderedFont;
	public int mode;

	String getBaseFont() {
		return fontName;
	}

	String getEncodingName() {
		return null;
	}

	// Parses "code/name/name code/name ..." into a /Differences array.
	private static PDFArray buildDifferences(String s) {

		PDFArray a = new PDFArray(null);
		int l = s.length();
		int pos = s.indexOf(47);
		int start = s.indexOf(47, pos + 1);
		int end = -1;

		while (pos < l) {
			if (pos < end) {
				a.add(start < end ? s.substring(pos, start) : s.substring(pos, end));
				int next = s.indexOf(47, start + 1);
				if (next == -1) {
					next = l;
				}
				pos = start;
				start = next;
			} else {
				a.add(Integer.valueOf(s.substring(++end, pos)));
				end = s.indexOf(' ', pos);
				if (end == -1) {
					end = Integer.MAX_VALUE;
				}
			}
		}
		return a;
	}

	/**
	 * Calls the overridable getBaseFont and getEncodingName, so subclasses change /BaseFont and
	 * /Encoding. /Name always uses fontName as given. The base class returns no encoding, so no
	 * /Encoding entry is written.
	 */
	PDFDict buildFontDictionary() {

		PDFDict fontDict = new PDFDict(null);
		PdfNumber number = new PdfNumber();

		number.type = 5;
		number.value = "/Font";
		fontDict.putNumeric("/Type", number);
		number.value = "/Type1";
		fontDict.putNumeric("/Subtype", number);
		number.value = "/" + getBaseFont();
		fontDict.putNumeric("/BaseFont", number);
		number.value = "/" + this.fontName;
		fontDict.putNumeric("/Name", number);

		String encodingName = getEncodingName();
		if (encodingName != null) {
			PDFDict encodingDict = new PDFDict(null);
			number.value = "/Encoding";
			encodingDict.putNumeric("/Type", number);
			number.type = 7;
			number.value = buildDifferences(encodingName);
			encodingDict.putNumeric("/Differences", number);
			number.type = 8;
			number.value = encodingDict;
			fontDict.putNumeric("/Encoding", number);
		}

		return fontDict;
	}

	/**
	 * fontName must be set before buildFontDictionary runs, because StandardFont's overrides read
	 * it. fontId and avgWidth stay unset here, and getAverageWidth fills avgWidth later.
	 */
	PdfFont(String fontName, float fontSize, int mode, PdfDocumentRenderer cache) {
		this.fontName = fontName;
		this.fontSize = fontSize;
		this.mode = mode;
		this.cache = cache;
		FontProgram fontProgram = FontProgram.create(null, "/" + fontName,
			null, buildFontDictionary());
		applyEncoding(fontProgram);
		cacheFont(fontProgram);
	}

	PdfFont(FontProgram fontProgram, float fontSize, int mode, PdfDocumentRenderer cache) {
		fontId = fontProgram.getFontId();
		fontName = fontProgram.fontName;
		// Widths in the program are per 1000 units, so a 500 average becomes 0.5.
		avgWidth = fontProgram.getAvgWidth() / 1000;
		this.fontSize = fontSize;
		this.mode = mode;
		this.cache = cache;
		cacheFont(fontProgram);
	}

	/**
	 * Combines the program's name, encoding, type, flags and style with the scaled size, the mode
	 * field and any encoding text into the cache key.
	 */
	private int toHashCode(FontProgram fontProgram, int fontSize) {
		int hc = 17;
		hc = 31 * hc + fontProgram.fontName.hashCode();
		hc = 31 * hc + fontProgram.getEncoding().hashCode();
		hc = 31 * hc + fontProgram.getFontType();
		hc = 31 * hc + fontProgram.getFlags();
		hc = 31 * hc + fontProgram.getStyle();
		hc = 31 * hc + fontSize;
		hc = 31 * hc + mode;
		String encodingName = getEncodingName();
		if (encodingName != null) {
			hc = 31 * hc + encodingName.hashCode();
		}
		return hc;
	}

	private void cacheFont(FontProgram fontProgram) {
		// Scales and rounds the point size. For example, 12 gives 49.999998 + 0.5, which truncates
		// to 50.
		int fontSize = (int)(this.fontSize * 4.1666665F + 0.5F);
		int hash = toHashCode(fontProgram, fontSize);
		renderedFont = cache.getCached(hash);
		if (renderedFont == null) {
			renderedFont = new RenderedFont(fontSize, mode, true, false,
				0, 0.0F, 100, 0, 0, 100, 0, fontProgram, hash);
			cache.put(hash, renderedFont);
		}
	}

	/**
	 * Starts in mode 4 and moves to mode 2 only if an embedded font file is present and every
	 * needed glyph resolves. A non-null fontFileSource is assumed to belong to a Type1Font.
	 */
	static void applyEncoding(FontProgram fontProgram) {

		fontProgram.setMode(4);

		if (fontProgram.fontFileSource != null) {

			Type1Font t1Font = (Type1Font) fontProgram;
			String[] glyphNames = t1Font.glyphNames;
			fontProgram.fontFile = fontProgram.fontFileSource;
			fontProgram.fontAscent = fontProgram.fontFileSource.ascent;
			fontProgram.fontDescent = fontProgram.fontFileSource.descent;
			fontProgram.fontHeight = fontProgram.fontFileSource.lineHeight;
			fontProgram.glyphCodes = new int[256];
			FontFile fontFile = (FontFile) fontProgram.fontFile;
			boolean notFound = false;
			boolean requireAllGlyphs = t1Font.requireAllGlyphs;

			for (int i = 0; i < 256; ++i) {

				String glyphName = glyphNames[i];
				if (glyphName == null) {
					continue;
				}

				fontProgram.glyphCodes[i] = fontFile.getGlyphCode(glyphName);

				// A glyph code of 0 means the name was not found. "mu" and "Omega" retry under
				// "mu1" and "Ohm". If a retry also gives 0, it is not counted as missing.
				if (fontProgram.glyphCodes[i] == 0) {
					if (glyphName.equals("mu")) {
						fontProgram.glyphCodes[i] = fontFile.getGlyphCode("mu1");
					} else if (glyphName.equals("Omega")) {
						fontProgram.glyphCodes[i] = fontFile.getGlyphCode("Ohm");
					} else if (glyphName.equals(".notdef")) {
						fontProgram.glyphCodes[i] = 0;
					} else if (requireAllGlyphs) {
						notFound = true;
					}
				}
			}

			if (!notFound) {
				fontProgram.setMode(2);
			} else {
				// On a missing glyph the embedded file and glyph table are dropped, so the program
				// falls back to mode 4.
				fontProgram.setMode(4);
				fontProgram.glyphCodes = null;
				fontProgram.fontFileSource = null;
			}
		}

		if (fontProgram.getFontType() == 5) {

			fontProgram.setMode(3);
			float[] fontMatrix = fontProgram.getFontMatrix();
			float[] bBox = fontProgram.getBBox();
			// For a bbox of [0, -200, 1000, 800] the height is 1000. If the height is 0 or less, a
			// matrix entry of 0.001 gives 1000, and 1.0 is used otherwise.
			fontProgram.fontHeight = bBox[3] - bBox[1];

			if (fontProgram.fontHeight <= 0.0F) {
				if (fontMatrix[3] > 0.0F) {
					fontProgram.fontHeight = 1.0F / fontMatrix[3];
				} else {
					fontProgram.fontHeight = 1.0F;
				}
			}
		}
	}

	final char mapChar(char code) {
		return (char) renderedFont.fontProgram.getCharCodeMap().mapCode(code);
	}

	/**
	 * Uses and caches the first non-zero width from this order: the stored value, the program's
	 * average per 1000 units, the mean of widths averaged with their maximum, and finally 3/5 of
	 * the rendered size. For widths [400, 600, 800], the mean is 600 and the max is 800, giving
	 * 700.
	 */
	final float getAverageWidth(float[] widths) {
		if (avgWidth == 0.0F) {
			avgWidth = renderedFont.fontProgram.getAvgWidth() / 1000;
			if (avgWidth == 0.0F) {
				int length = widths.length;
				float sum = 0.0F;
				float tmp;
				float max = 0.0F;
				for (int i = 0; i < length; sum += tmp) {
					tmp = widths[i];
					if (max < widths[i]) {
						max = widths[i];
					}
					++i;
				}
				avgWidth = (sum / length + max) / 2.0F;
				if (avgWidth == 0.0F) {
					avgWidth = renderedFont.size * 3 / 5;
				}
			}
		}
		return avgWidth;
	}

	final String getFontName() {
		return fontName;
	}

	/**
	 * Returns a new array. Only characters above 255 go through the char code map, and lower ones
	 * pass through unchanged.
	 */
	final char[] toCharCodes(String text, boolean question) {

		int i;
		char[] charCodes = text.toCharArray();
		int n = text.length();
		CharCodeMap ccMap = renderedFont.fontProgram.getCharCodeMap();

		for (i = 0; i < n; ++i) {
			if (charCodes[i] > 255) {
				charCodes[i] = (char) ccMap.mapCode(charCodes[i]);
			}
		}

		return charCodes;
	}

	/**
	 * Height is in 1000-unit space, falling back to the bbox top and then 1000. For example,
	 * height 1100 at size 50 gives (55000 + 500) / 1000 = 55.
	 */
	final int getLineHeight() {

		int height = renderedFont.fontProgram.getHeightValue();
		if (height == 0) {
	  		height = (int) renderedFont.fontProgram.getBBox()[3];
			if (height == 0) {
				height = 1000;
			}
		}

		return (height * renderedFont.size + 500) / 1000;
	}

	final static class StandardFont extends PdfFont {

		@SuppressWarnings("unused")
		StandardFont(FontProgram fontProgram, float fontSize, int mode, PdfDocumentRenderer cache) {
			super(fontProgram, fontSize, mode, cache);
		}

		StandardFont(String fontName, float fontSize, int mode, PdfDocumentRenderer cache) {
			super(fontName, fontSize, mode, cache);
		}

		private static String standardEncoding = "24/breve/caron/circumflex/dotaccent/hungarumlaut/ogonek/ring/tilde 39/quotesingle 96/grave 128/bullet/dagger/daggerdbl/ellipsis/emdash/endash/florin/fraction/guilsinglleft/guilsinglright/minus/perthousand/quotedblbase/quotedblleft/quotedblright/quoteleft/quoteright/quotesinglbase/trademark/fi/fl/Lslash/OE/Scaron/Ydieresis/Zcaron/dotlessi/lslash/oe/scaron/zcaron 160/Euro 164/currency 166/brokenbar 168/dieresis/copyright/ordfeminine 172/logicalnot/.notdef/registered/macron/degree/plusminus/twosuperior/threesuperior/acute/mu 183/periodcentered/cedilla/onesuperior/ordmasculine 188/onequarter/onehalf/threequarters 192/Agrave/Aacute/Acircumflex/Atilde/Adieresis/Aring/AE/Ccedilla/Egrave/Eacute/Ecircumflex/Edieresis/Igrave/Iacute/Icircumflex/Idieresis/Eth/Ntilde/Ograve/Oacute/Ocircumflex/Otilde/Odieresis/multiply/Oslash/Ugrave/Uacute/Ucircumflex/Udieresis/Yacute/Thorn/germandbls/agrave/aacute/acircumflex/atilde/adieresis/aring/ae/ccedilla/egrave/eacute/ecircumflex/edieresis/igrave/iacute/icircumflex/idieresis/eth/ntilde/ograve/oacute/ocircumflex/otilde/odieresis/divide/oslash/ugrave/uacute/ucircumflex/udieresis/yacute/thorn/ydieresis";
		private static String[] standardFontNames = new String[] {
			"Courier", "Courier-Bold", "Courier-Oblique",
			"Courier-BoldOblique", "Helvetica", "Helvetica-Bold",
			"Helvetica-Oblique", "Helvetica-BoldOblique", "Times",
			"Times-Bold", "Times-Italic", "Times-BoldItalic",
			"Symbol", "ZapfDingbats"};
		/**
		 * Kept in the same order as standardFontNames, so an index from either array names the
		 * same font.
		 */
		public static String[] shortFontNames = new String[] {
			"Cour", "CoBl", "CoOb", "CoBO", "Helv", "HeBl",
			"HeOb", "HeBO", "Times", "TiBl", "TiIt", "TiBI",
			"Symb", "ZaDb"};

		// Index of a short or standard font name, or -1 if unknown.
		static int getFontIndex(String fontName) {

			int i = 0;
			for (String name : shortFontNames) {
				if (name.equals(fontName)) {
					return i;
				}
				++i;
			}

			i = 0;
			for (String name : standardFontNames) {
				if (name.equals(fontName)) {
					return i;
				}
				++i;
			}

			return -1;
		}

		@Override
		final String getBaseFont() {

			int i = 0;
			for (String name : shortFontNames) {
				if (name.equals(this.fontName)) {
					return standardFontNames[i];
				}
				++i;
			}

			return standardFontNames[4];
		}

		@Override
		final String getEncodingName() {
			// Symb and ZaDb get no /Differences encoding. Every other name uses the standard
			// encoding text.
			if (!fontName.equals("Symb") && !fontName.equals("ZaDb")) {
				return standardEncoding;
			} else {
				return null;
			}
		}
	}
}
