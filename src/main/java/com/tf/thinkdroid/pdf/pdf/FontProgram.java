/*
 * Builds a simple (one-byte-code) font from a PDF font dictionary through create, which hands
 * /Type0 dictionaries to Type0Font and otherwise fills /Widths, the ToUnicode map, a 256-entry
 * encoding table and the descriptor's metrics, then strips the subset prefix from the name. While
 * text is shown, fillCharInfo and getCharWidths take one byte per code, the text from toUnicodeMap
 * before the encoding table, and the width from widths offset by firstChar. The style predicates
 * mix descriptor flag bits with words found in the font name. clone and copyTo let copies share
 * the widths, encoding and ToUnicode map, but give each copy its own bounding box.
 */
package com.tf.thinkdroid.pdf.pdf;

import com.tf.thinkdroid.pdf.fofi.FoFiBase;
import com.tf.thinkdroid.pdf.fofi.FontFile;

/**
 * A font of the document as the content stream names it: its base font name, metrics and the
 * widths of its character codes (in thousandths of the text size). Glyphs are drawn with the
 * system typeface nearest to the base font (serif, sans or monospace; bold, italic).
 */
public class FontProgram implements Cloneable {
	/**
	 * Null for fonts made with the no-argument constructor; getFontId then falls back to the name.
	 */
	final IndirectRef ref;
	public String fontName;
	/**
	 * The ascent and descent defaults are kept when the descriptor gives no value or gives zero.
	 */
	int ascent = 718;
	int descent = -207;
	float[] fontBBox = new float[4];
	int flags;
	/**
	 * The code whose width is widths[0]; stays 0 when /FirstChar is absent.
	 */
	int firstChar;
	float[] widths;
	/**
	 * Used for codes outside the /Widths range and, in getCharWidths, when the font has no /Widths
	 * at all.
	 */
	float missingWidth = 500;
	/** The font file kind: 8 a CID font with CFF glyphs, 11 a CID font with TrueType glyphs, 0 the simple fonts. */
	int fontType;
	/** The key of a Unicode map in the registry, for fonts whose text is looked up there. */
	String unicodeMapKey;
	/** The text of each code from the font's /ToUnicode map, if it has one. */
	CharCodeMap toUnicodeMap;
	/** The text of each single-byte code from the font's encoding (base encoding and /Differences). */
	private char[] encoding;
	/** The font descriptor's /AvgWidth, 0 when it gives none. */
	float avgWidth;
	/**
	 * Scales glyph space (thousandths) to text space.
	 */
	float[] fontMatrix = { 0.001f, 0, 0, 0.001f, 0, 0 };
	/** What form text (acroform.PdfFont) sets: the text mode, the font file read and its glyph per code, and line metrics. */
	int mode;
	public FontFile fontFileSource;
	public FoFiBase fontFile;
	public int fontAscent;
	public int fontDescent;
	public float fontHeight;
	public int[] glyphCodes;

	FontProgram(IndirectRef ref, String name) {
		this.ref = ref;
		this.fontName = name;
	}

	FontProgram() {
		this.ref = null;
	}

	/**
	 * The font of a font dictionary: name is the resource name (with its slash) used when the
	 * dictionary has no /BaseFont.
	 */
	public static FontProgram create(XRefTable xref, String name, IndirectRef ref, PDFDict dict) {
		Object base = dict != null ? dict.getResolved("/BaseFont") : null;
		String fontName = base instanceof String ? (String) base : name;
		// When Type0Font throws, the error is logged and the same dictionary is read as a simple
		// font.
		if (dict != null && dict.getResolved("/Subtype") == "/Type0") {
			try {
				return new Type0Font(xref, ref, fontName, dict);
			} catch (SyntaxException e) {
				PdfLog.logError(-1, e.getMessage());
			}
		}
		FontProgram font = new FontProgram(ref, fontName);
		// With no dictionary the font has only a name: getWidth returns -1 and there is no
		// encoding table.
		if (dict == null) {
			return font;
		}
		Object fc = dict.getResolved("/FirstChar");
		if (fc instanceof Integer) {
			font.firstChar = (Integer) fc;
		}
		Object w = dict.getResolved("/Widths");
		if (w instanceof PDFArray) {
			PDFArray a = (PDFArray) w;
			font.widths = new float[a.size()];
			for (int i = 0; i < a.size(); i++) {
				Object o = a.getResolved(i);
				// Entries that aren't numbers become width 0, not missingWidth.
				font.widths[i] = o instanceof Number ? ((Number) o).floatValue() : 0;
			}
		}
		// 8 bits sizes the map for 1 << 8 = 256 codes.
		font.toUnicodeMap = readToUnicodeMap(dict, 8, null);
		font.encoding = readEncoding(dict.getResolved("/Encoding"), font);
		font.readFontDescriptor(xref, dict);
		// Runs last, so the style predicates (isBold and the rest) see the name without its subset
		// prefix.
		font.prepareFont();
		return font;
	}

	/** The font descriptor's flags (1 fixed pitch, 2 serif, 0x20 nonsymbolic, 0x40000 force bold ...). */
	public int getFlags() {
		return flags;
	}

	/** Reads the /FontDescriptor of a font dictionary: flags, metrics and the width of missing glyphs. */
	final void readFontDescriptor(XRefTable xref, PDFDict dict) {
		Object fd = dict.getResolved("/FontDescriptor");
		if (!(fd instanceof PDFDict)) {
			// Without a descriptor, flags stay 0 and the default metrics stand.
			return;
		}
		PDFDict desc = (PDFDict) fd;
		Object f = desc.getResolved("/Flags");
		if (f instanceof Integer) {
			flags = (Integer) f;
		}
		Object aw = desc.getResolved("/AvgWidth");
		if (aw instanceof Number) {
			avgWidth = ((Number) aw).floatValue();
		}
		Object mw = desc.getResolved("/MissingWidth");
		if (mw instanceof Number) {
			missingWidth = ((Number) mw).floatValue();
		}
		Object asc = desc.getResolved("/Ascent");
		if (asc instanceof Number && ((Number) asc).intValue() != 0) {
			ascent = ((Number) asc).intValue();
		}
		Object dsc = desc.getResolved("/Descent");
		if (dsc instanceof Number && ((Number) dsc).intValue() != 0) {
			descent = ((Number) dsc).intValue();
		}
		Object bbox = desc.getResolved("/FontBBox");
		// The box is taken only when it has exactly four entries; a corner that isn't a number
		// becomes 0.
		if (bbox instanceof PDFArray && ((PDFArray) bbox).size() == 4) {
			for (int i = 0; i < 4; i++) {
				Object v = ((PDFArray) bbox).getResolved(i);
				fontBBox[i] = v instanceof Number ? ((Number) v).floatValue() : 0;
			}
		}
	}

	/** Sets up what drawing needs once the dictionary is read: the name's subset prefix (ABCDEF+) goes. */
	final void prepareFont() {
		// The name keeps its leading slash, so in "/ABCDEF+Helvetica" the '+' sits at index 7 and
		// the result is "/Helvetica".
		if (fontName != null && fontName.length() > 8 && fontName.charAt(7) == '+') {
			fontName = fontName.substring(0, 1) + fontName.substring(8);
		}
	}

	/**
	 * Reads the character at offset of a shown string (length bytes remain): a simple font's codes are
	 * one byte, its text from the /ToUnicode map or the encoding, its width from /Widths.
	 */
	void fillCharInfo(CharInfo charInfo, String text, int offset, int length) {
		// Only the low byte of the char is used as the code.
		int code = text.charAt(offset) & 0xff;
		charInfo.length = 1;
		charInfo.code = code;
		String u = toUnicode(code);
		// Text longer than charInfo.unicode is cut to that array's length.
		charInfo.unicodeCount = Math.min(u.length(), charInfo.unicode.length);
		for (int i = 0; i < charInfo.unicodeCount; i++) {
			charInfo.unicode[i] = u.charAt(i);
		}
		float w = getWidth(code);
		// -1 marks "no width" (no /Widths); otherwise the width is rounded, e.g. 277.5 becomes
		// 278.
		charInfo.width = w >= 0 ? Math.round(w) : -1;
		charInfo.verticalAdvance = 0;
		charInfo.originX = 0;
		charInfo.originY = 0;
	}

	/** The widths of the given codes at the given size, in text space units. */
	public void getCharWidths(char[] text, int offset, int count, int fontSize, float[] widths) {
		// Results go to widths[i] at the same index as text, so widths needs at least offset +
		// count entries.
		for (int i = offset; i < offset + count; i++) {
			float w = getWidth(text[i] & 0xff);
			// Example: width 500 at size 12 gives 500 * 12 / 1000 = 6.0.
			widths[i] = (w >= 0 ? w : missingWidth) * fontSize / 1000f;
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getFontId() {
		// A font with a reference is keyed like "12 0 R"; one without is keyed by its name.
		return ref != null ? ref.toString() : fontName;
	}

	public float getAvgWidth() {
		return avgWidth;
	}

	/** The characters of the 256 codes, as text ("" for a font whose codes aren't single bytes). */
	public String getEncoding() {
		return encoding != null ? new String(encoding) : "";
	}

	public int getFontType() {
		return fontType;
	}

	/** Bold 1 and italic 2, as a typeface's style. */
	public int getStyle() {
		return (isBold() ? 1 : 0) | (isItalic() ? 2 : 0);
	}

	public float[] getFontMatrix() {
		return fontMatrix;
	}

	public float[] getBBox() {
		return fontBBox;
	}

	/** The line height in thousandths of the size that the font file gave, 0 when none did. */
	public int getHeightValue() {
		return (int) fontHeight;
	}

	/** Maps each character of the encoding back to its code (the codes that have a character). */
	public CharCodeMap getCharCodeMap() {
		CharCodeMap map = new CharCodeMap(256);
		// The null check in the loop condition returns an empty map when there is no encoding
		// table; otherwise all 256 codes are entered.
		for (int code = 0; encoding != null && code < 256; code++) {
			map.setMapping(encoding[code], new int[] { code }, 1);
		}
		return map;
	}

	/**
	 * widths, encoding and toUnicodeMap are shared with the copy, not duplicated; avgWidth,
	 * fontMatrix and the form-text fields are not copied and keep their defaults in f.
	 */
	protected final void copyTo(FontProgram f) {
		f.fontName = fontName;
		f.ascent = ascent;
		f.descent = descent;
		f.fontBBox = fontBBox.clone();
		f.flags = flags;
		f.firstChar = firstChar;
		f.widths = widths;
		f.missingWidth = missingWidth;
		f.fontType = fontType;
		f.unicodeMapKey = unicodeMapKey;
		f.toUnicodeMap = toUnicodeMap;
		f.encoding = encoding;
	}

	/** The font's /ToUnicode map for codes of the given size in bits; null when it has none. */
	static CharCodeMap readToUnicodeMap(PDFDict dict, int bits, Object unused) {
		Object tu = dict.getResolved("/ToUnicode");
		// Returns null when /ToUnicode isn't a stream; the map size is capped at 16 bits (65536
		// codes).
		return tu instanceof PdfInput ? CharCodeMap.parse((PdfInput) tu, 1 << Math.min(bits, 16)) : null;
	}

	/**
	 * Pairs of glyph name then character; glyphChar scans the even indexes.
	 */
	private static final String[] GLYPHS = { "space", " ", "exclam", "!", "quotedbl", "\"", "numbersign", "#",
			"dollar", "$", "percent", "%", "ampersand", "&", "quotesingle", "'", "quoteright", "\u2019",
			"parenleft", "(", "parenright", ")", "asterisk", "*", "plus", "+", "comma", ",", "hyphen", "-",
			"period", ".", "slash", "/", "zero", "0", "one", "1", "two", "2", "three", "3", "four", "4",
			"five", "5", "six", "6", "seven", "7", "eight", "8", "nine", "9", "colon", ":", "semicolon", ";",
			"less", "<", "equal", "=", "greater", ">", "question", "?", "at", "@", "bracketleft", "[",
			"backslash", "\\", "bracketright", "]", "asciicircum", "^", "underscore", "_", "grave", "`",
			"quoteleft", "\u2018", "braceleft", "{", "bar", "|", "braceright", "}", "asciitilde", "~",
			"quotedblleft", "\u201c", "quotedblright", "\u201d", "quotesinglbase", "\u201a",
			"quotedblbase", "\u201e", "endash", "\u2013", "emdash", "\u2014", "bullet", "\u2022",
			"ellipsis", "\u2026", "dagger", "\u2020", "daggerdbl", "\u2021", "fi", "\ufb01", "fl", "\ufb02",
			"ff", "\ufb00", "ffi", "\ufb03", "ffl", "\ufb04", "minus", "\u2212", "trademark", "\u2122",
			"copyright", "\u00a9", "registered", "\u00ae", "degree", "\u00b0", "section", "\u00a7",
			"paragraph", "\u00b6", "germandbls", "\u00df", "Euro", "\u20ac", "dotlessi", "\u0131" };

	/** The character a glyph name stands for, or 0. */
	static char glyphChar(String name) {
		// A one-letter name is its own character, e.g. "A" gives 'A'.
		if (name.length() == 1) {
			return name.charAt(0);
		}
		// "uni" with four hex digits, e.g. "uni20AC" gives U+20AC; digits that aren't hex give 0.
		if (name.startsWith("uni") && name.length() == 7) {
			try {
				return (char) Integer.parseInt(name.substring(3), 16);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		for (int i = 0; i < GLYPHS.length; i += 2) {
			if (GLYPHS[i].equals(name)) {
				return GLYPHS[i + 1].charAt(0);
			}
		}
		// 0 means unknown; readEncoding then keeps the entry it already has.
		return 0;
	}

	/**
	 * The characters of the 256 codes: WinAnsiEncoding (the base here for every font), with the
	 * standard encoding's quotes for a Type 1 font without /Encoding, and /Differences on top.
	 */
	private static char[] readEncoding(Object enc, FontProgram font) {
		// Starts as the identity mapping: code i is char i.
		char[] table = new char[256];
		for (int i = 0; i < 256; i++) {
			table[i] = (char) i;
		}
		// WinAnsi's 0x80-0x9F
		String win = "\u20ac\u0081\u201a\u0192\u201e\u2026\u2020\u2021\u02c6\u2030\u0160\u2039\u0152\u008d\u017d\u008f"
				+ "\u0090\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u02dc\u2122\u0161\u203a\u0153\u009d\u017e\u0178";
		// Overwrites the 32 codes 0x80 to 0x9F with the characters of win, in order.
		for (int i = 0; i < 32; i++) {
			table[0x80 + i] = win.charAt(i);
		}
		// Applies whenever /Encoding is absent, whatever the font's subtype.
		if (enc == null) {
			table['\''] = '\u2019';
			table['`'] = '\u2018';
		}
		// Only a dictionary encoding is read, and only its /Differences; an encoding given as a
		// name leaves the table as built above.
		Object diffs = enc instanceof PDFDict ? ((PDFDict) enc).getResolved("/Differences") : null;
		if (diffs instanceof PDFArray) {
			PDFArray a = (PDFArray) diffs;
			// Each integer sets the next code and each name fills that code and moves on, e.g. [32
			// /space /exclam 128 /Euro] sets 32, 33 and 128.
			int code = 0;
			for (int i = 0; i < a.size(); i++) {
				Object o = a.getResolved(i);
				if (o instanceof Integer) {
					code = (Integer) o;
				} else if (o instanceof String && code >= 0 && code < 256) {
					// substring(1) drops the name's leading slash before the lookup.
					char c = glyphChar(((String) o).substring(1));
					if (c != 0) {
						table[code] = c;
					}
					// The code moves on even when the glyph name is unknown.
					code++;
				}
			}
		}
		return table;
	}

	/** The text of a single-byte code. */
	String toUnicode(int code) {
		if (toUnicodeMap != null) {
			int[] units = new int[8];
			int n = toUnicodeMap.getMapping(code, units);
			// A code that the map doesn't cover falls back to the encoding table.
			if (n > 0) {
				char[] chars = new char[n];
				for (int i = 0; i < n; i++) {
					chars[i] = (char) units[i];
				}
				return new String(chars);
			}
		}
		// With no encoding table the code itself is the character.
		return String.valueOf(encoding != null && code >= 0 && code < 256 ? encoding[code] : (char) code);
	}

	public boolean isCidFont() {
		return false;
	}

	public int getCodeLength() {
		return 1;
	}

	/** The width of a character code in thousandths of the text size, or -1 when the font gives none. */
	float getWidth(int code) {
		if (widths != null) {
			int i = code - firstChar;
			// Example: firstChar 32 and 95 widths; code 65 reads widths[33], code 10 gets
			// missingWidth.
			return i >= 0 && i < widths.length ? widths[i] : missingWidth;
		}
		// -1 only when the dictionary had no /Widths at all.
		return -1;
	}

	boolean isSerif() {
		String n = fontName.toLowerCase();
		// && binds tighter than ||, so "serif" counts only in a name without "sans", while the
		// other words count on their own; flag bit 2 is Serif.
		return (flags & 2) != 0 || n.contains("times") || n.contains("serif") && !n.contains("sans")
				|| n.contains("roman") || n.contains("georgia") || n.contains("mincho");
	}

	boolean isFixedPitch() {
		String n = fontName.toLowerCase();
		// Flag bit 1 is FixedPitch.
		return (flags & 1) != 0 || n.contains("courier") || n.contains("mono");
	}

	boolean isBold() {
		String n = fontName.toLowerCase();
		// Flag 0x40000 is ForceBold.
		return (flags & 0x40000) != 0 || n.contains("bold") || n.contains("black") || n.contains("heavy");
	}

	boolean isItalic() {
		String n = fontName.toLowerCase();
		// Flag 0x40 is Italic.
		return (flags & 0x40) != 0 || n.contains("italic") || n.contains("oblique");
	}

	@Override
	public Object clone() {
		// Always builds a plain FontProgram; copyTo then overwrites the copied fields.
		FontProgram f = new FontProgram(ref, fontName);
		copyTo(f);
		return f;
	}
}
