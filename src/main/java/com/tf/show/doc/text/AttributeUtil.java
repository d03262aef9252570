/*
 * Maps the int keys of text attributes to typed values. Getters read through a set's getAttribute
 * and fall back to a fixed default when the set is null, the key is absent or the value has
 * another type; setters box the value and add it. NAMES gives each key a printable name for
 * nameOf.
 */
package com.tf.show.doc.text;

import com.tf.drawing.FillFormat;

/**
 * The keys of the text attributes that a text document's attribute sets hold, and getters and
 * setters over them. A getter answers through the set's resolve parents.
 */
public final class AttributeUtil {
	/** a run's font size in points (Float) */
	public static final int FONT_SIZE = 0;
	/** bold (Boolean) */
	public static final int BOLD = 1;
	/** italic (Boolean) */
	public static final int ITALIC = 2;
	/** underline (Boolean) */
	public static final int UNDERLINE = 3;
	/** shadowed (Boolean) */
	public static final int SHADOWED = 4;
	/** outlined (Boolean) */
	public static final int OUTLINED = 5;
	/** super- (positive) or subscript (negative) offset, in percent (Integer) */
	public static final int BASELINE_OFFSET = 6;
	/**
	 * font index of Latin text, a slot of the theme's fonts (ThemeFontType.getSlot) or 5000 for
	 * the default font (Integer)
	 */
	public static final int ASCII_FONT = 7;
	/** font index of East Asian text (Integer) */
	public static final int FAR_EAST_FONT = 8;
	/** font index of other text (Integer) */
	public static final int HIGH_ANSI_FONT = 9;
	/** font index of complex script text (Integer) */
	public static final int BIDI_FONT = 10;
	/** a paragraph's bullet is shown (Boolean) */
	public static final int BULLET = 11;
	/** bullet character (Character) */
	public static final int BULLET_CHAR = 12;
	/** bullet colour, ARGB (Integer) */
	public static final int BULLET_COLOR = 13;
	/** bullet font index (Integer) */
	public static final int BULLET_FONT = 14;
	/** automatic numbering scheme of the bullet (Integer) */
	public static final int NUMBERING_SCHEME = 15;
	/** first number of automatic numbering (Integer) */
	public static final int START_NUMBER = 16;
	/** index of a picture bullet (Integer) */
	public static final int BULLET_PICTURE = 17;
	/** a run's field: slide number, date... (FieldData) */
	public static final int FIELD = 18;
	/** a whitespace run, kept apart from its neighbours (Boolean) */
	public static final int SPECIAL_RUN = 19;
	/** outline level the bullet numbering counts at (Integer) */
	public static final int EX_BULLET_LEVEL = 20;
	/** text colour (MSOColor) */
	public static final int FONT_COLOR = 21;
	/** paragraph alignment: 0 left, 1 centre, 2 right, 3 justify (Integer) */
	public static final int ALIGNMENT = 22;
	/** language id (Integer) */
	public static final int PRIMARY_LANGUAGE = 23;
	/** second language id (Integer) */
	public static final int SECONDARY_LANGUAGE = 24;
	/** a run's hyperlink, as an index into the document's external objects (Integer) */
	public static final int HYPERLINK_ID = 25;
	/** a run's hyperlink object while it is copied */
	public static final int HYPERLINK_OBJECT = 26;
	/** text fill (FillFormat) */
	public static final int FILL_FORMAT = 27;
	/** font name (String) */
	public static final int FONT_NAME = 28;
	/** composed (input method) text of a run */
	public static final int COMPOSED_TEXT = 29;
	/** the type of a paragraph's text, as its placeholder gives it (Integer) */
	public static final int PARAGRAPH_TYPE = 30;
	/** text outer shadow */
	public static final int OUTER_SHADOW = 41;
	/** text inner shadow */
	public static final int INNER_SHADOW = 42;
	/** text reflection */
	public static final int REFLECTION = 43;
	/** text glow */
	public static final int GLOW = 44;

	/**
	 * Indexed by key; keys 31 to 40 and 45 to 63 have no name, and nameOf answers "attr" for them.
	 */
	private static final String[] NAMES = new String[64];
	static {
		NAMES[FONT_SIZE] = "font_size";
		NAMES[BOLD] = "bold";
		NAMES[ITALIC] = "italic";
		NAMES[UNDERLINE] = "underline";
		NAMES[SHADOWED] = "shadowed";
		NAMES[OUTLINED] = "outlined";
		NAMES[BASELINE_OFFSET] = "baseline_offset";
		NAMES[ASCII_FONT] = "ascii_font";
		NAMES[FAR_EAST_FONT] = "far_east_font";
		NAMES[HIGH_ANSI_FONT] = "high_ansi_font";
		NAMES[BIDI_FONT] = "bidi_font";
		NAMES[BULLET] = "bullet";
		NAMES[BULLET_CHAR] = "bullet_char";
		NAMES[BULLET_COLOR] = "bullet_color";
		NAMES[BULLET_FONT] = "bullet_font";
		NAMES[NUMBERING_SCHEME] = "numbering_scheme";
		NAMES[START_NUMBER] = "start_number";
		NAMES[BULLET_PICTURE] = "bullet_picture";
		NAMES[FIELD] = "field";
		NAMES[SPECIAL_RUN] = "special_run";
		NAMES[EX_BULLET_LEVEL] = "ex_bullet_level";
		NAMES[FONT_COLOR] = "font_color";
		NAMES[ALIGNMENT] = "alignment";
		NAMES[PRIMARY_LANGUAGE] = "primary_language";
		NAMES[SECONDARY_LANGUAGE] = "secondary_language";
		NAMES[HYPERLINK_ID] = "hyperlink_id";
		NAMES[HYPERLINK_OBJECT] = "hyperlink_object";
		NAMES[FILL_FORMAT] = "fill_format";
		NAMES[FONT_NAME] = "font_name";
		NAMES[COMPOSED_TEXT] = "composed_text";
		NAMES[PARAGRAPH_TYPE] = "paragraph_type";
		NAMES[OUTER_SHADOW] = "outer_shadow";
		NAMES[INNER_SHADOW] = "inner_shadow";
		NAMES[REFLECTION] = "reflection";
		NAMES[GLOW] = "glow";
	}

	private AttributeUtil() {
	}

	/**
	 * @return the name of an attribute key, for printing
	 */
	public static String nameOf(int key) {
		// Out-of-range and unnamed keys both give "attr"; for example, 22 gives "alignment", while
		// 35 and 100 give "attr".
		String name = key >= 0 && key < NAMES.length ? NAMES[key] : null;
		return name != null ? name : "attr";
	}

	private static Object get(AttributeSet2 a, int key) {
		// A null set answers null, so every getter below accepts a null set and returns its
		// default.
		return a == null ? null : a.getAttribute(key);
	}

	private static int getInt(AttributeSet2 a, int key, int def) {
		Object v = get(a, key);
		// Any Number counts and is truncated by intValue, so a Float 2.7 gives 2; other types and
		// absence give def.
		return v instanceof Number ? ((Number) v).intValue() : def;
	}

	private static boolean getBoolean(AttributeSet2 a, int key) {
		// Only Boolean.TRUE counts; an absent key, FALSE or another type all give false.
		return Boolean.TRUE.equals(get(a, key));
	}

	public static float getFontSize(AttributeSet2 a) {
		Object v = get(a, FONT_SIZE);
		// 18 points when the set and everything it resolves to give no size.
		return v instanceof Number ? ((Number) v).floatValue() : 18f;
	}

	public static void setFontSize(MutableAttributeSet a, float size) {
		// Stored as a Float, the type the key holds, although getFontSize would read any other
		// Number too.
		a.addAttribute(FONT_SIZE, Float.valueOf(size));
	}

	public static boolean isBold(AttributeSet2 a) {
		return getBoolean(a, BOLD);
	}

	public static boolean isItalic(AttributeSet2 a) {
		return getBoolean(a, ITALIC);
	}

	public static boolean isShadowed(AttributeSet2 a) {
		return getBoolean(a, SHADOWED);
	}

	public static boolean isOutlined(AttributeSet2 a) {
		return getBoolean(a, OUTLINED);
	}

	/** @return whether the text is raised (a positive baseline offset) */
	public static boolean isSuperscript(AttributeSet2 a) {
		Object v = get(a, BASELINE_OFFSET);
		// A zero offset makes both this and isSubscript false.
		return v instanceof Number && ((Number) v).floatValue() > 0;
	}

	/** @return whether the text is lowered (a negative baseline offset) */
	public static boolean isSubscript(AttributeSet2 a) {
		Object v = get(a, BASELINE_OFFSET);
		return v instanceof Number && ((Number) v).floatValue() < 0;
	}

	public static int getAsciiFontIndex(AttributeSet2 a) {
		// -1 when the set gives no index; the other font getters use the same default.
		return getInt(a, ASCII_FONT, -1);
	}

	public static void setAsciiFontIndex(MutableAttributeSet a, int index) {
		a.addAttribute(ASCII_FONT, Integer.valueOf(index));
	}

	public static int getFarEastFontIndex(AttributeSet2 a) {
		return getInt(a, FAR_EAST_FONT, -1);
	}

	public static void setFarEastFontIndex(MutableAttributeSet a, int index) {
		a.addAttribute(FAR_EAST_FONT, Integer.valueOf(index));
	}

	public static int getHighAnsiFontIndex(AttributeSet2 a) {
		return getInt(a, HIGH_ANSI_FONT, -1);
	}

	public static void setHighAnsiFontIndex(MutableAttributeSet a, int index) {
		a.addAttribute(HIGH_ANSI_FONT, Integer.valueOf(index));
	}

	public static int getBidiFontIndex(AttributeSet2 a) {
		return getInt(a, BIDI_FONT, -1);
	}

	public static void setBidiFontIndex(MutableAttributeSet a, int index) {
		a.addAttribute(BIDI_FONT, Integer.valueOf(index));
	}

	/** @return whether the set gives Latin text a font (its index or slot) */
	public static boolean hasFontReference(AttributeSet2 a) {
		// Only the presence of a value counts, whatever its type, so a value that
		// getAsciiFontIndex reads as -1 still counts here.
		return get(a, ASCII_FONT) != null;
	}

	/** Sets bold, italic and underline from a binary run's style bits (1, 2 and 4). */
	public static void setFontFlags(MutableAttributeSet a, int flags) {
		// All three keys are always written, so a clear bit stores FALSE rather than leaving the
		// key unset to fall back to a parent. For example, flags 5 gives bold true, italic false
		// and underline true; bits above 4 are ignored.
		a.addAttribute(BOLD, Boolean.valueOf((flags & 1) != 0));
		a.addAttribute(ITALIC, Boolean.valueOf((flags & 2) != 0));
		a.addAttribute(UNDERLINE, Boolean.valueOf((flags & 4) != 0));
	}

	public static int getPrimaryLanguage(AttributeSet2 a) {
		return getInt(a, PRIMARY_LANGUAGE, -1);
	}

	public static int getSecondaryLanguage(AttributeSet2 a) {
		return getInt(a, SECONDARY_LANGUAGE, -1);
	}

	public static boolean hasBullet(AttributeSet2 a) {
		return getBoolean(a, BULLET);
	}

	public static char getBulletChar(AttributeSet2 a) {
		Object v = get(a, BULLET_CHAR);
		// A round bullet when none is set or the value is not a Character.
		return v instanceof Character ? ((Character) v).charValue() : '\u2022';
	}

	public static int getBulletColor(AttributeSet2 a) {
		// 0 when no colour is set.
		return getInt(a, BULLET_COLOR, 0);
	}

	public static int getBulletFontIndex(AttributeSet2 a) {
		return getInt(a, BULLET_FONT, -1);
	}

	public static void setBulletFontIndex(MutableAttributeSet a, int index) {
		a.addAttribute(BULLET_FONT, Integer.valueOf(index));
	}

	public static boolean hasBulletNumber(AttributeSet2 a) {
		// A value of any type counts, so this may be true while getNumberingScheme answers -1.
		return get(a, NUMBERING_SCHEME) != null;
	}

	public static int getNumberingScheme(AttributeSet2 a) {
		return getInt(a, NUMBERING_SCHEME, -1);
	}

	public static int getStartNumber(AttributeSet2 a) {
		// Numbering starts at 1 unless a start number is set.
		return getInt(a, START_NUMBER, 1);
	}

	public static boolean hasBulletPicture(AttributeSet2 a) {
		// Only presence counts, whatever the value's type.
		return get(a, BULLET_PICTURE) != null;
	}

	public static int getExBulletLevel(AttributeSet2 a) {
		// 0 when no level is set.
		return getInt(a, EX_BULLET_LEVEL, 0);
	}

	public static Object getComposedText(AttributeSet2 a) {
		return get(a, COMPOSED_TEXT);
	}

	public static boolean isField(AttributeSet2 a) {
		// Any value marks a field, while getFieldData answers null unless that value is a
		// FieldData, so the two can disagree.
		return get(a, FIELD) != null;
	}

	public static FieldData getFieldData(AttributeSet2 a) {
		Object v = get(a, FIELD);
		return v instanceof FieldData ? (FieldData) v : null;
	}

	public static FieldData getFieldData(Element2 run) {
		// run must not be null; its held set is read through getAttributes, so the parent-element
		// fallback of AbstractElement.getAttribute is not used.
		return getFieldData(run.getAttributes());
	}

	public static int getHyperlinkId(AttributeSet2 a) {
		// -1 when the run has no hyperlink.
		return getInt(a, HYPERLINK_ID, -1);
	}

	public static String getFontName(AttributeSet2 a) {
		Object v = get(a, FONT_NAME);
		// null when the value is absent or not a String.
		return v instanceof String ? (String) v : null;
	}

	public static int getAlignment(AttributeSet2 a) {
		// 0, which is left alignment, when no alignment is set.
		return getInt(a, ALIGNMENT, 0);
	}

	public static void applyFillFormat(MutableAttributeSet a, FillFormat fill) {
		// The fill is stored as given, without a copy.
		a.addAttribute(FILL_FORMAT, fill);
	}
}
