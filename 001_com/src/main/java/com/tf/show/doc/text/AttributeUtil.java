package com.tf.show.doc.text;

/**
 * The keys of the text attributes that a text document's attribute sets hold, and getters and
 * setters over them.
 */
public final class AttributeUtil {

	/** a run's composed (input method) text; its element is no plain text */
	public static final int COMPOSED_TEXT = 19;
	/** a run's hyperlink, as an index into the document's external objects */
	public static final int HYPERLINK_ID = 25;
	/** a run's hyperlink object while it is copied */
	public static final int HYPERLINK_OBJECT = 26;
	public static final int OUTER_SHADOW = 41;
	public static final int INNER_SHADOW = 42;
	public static final int REFLECTION = 43;
	public static final int GLOW = 44;

	private static final String[] NAMES = new String[64];
	static {
		NAMES[COMPOSED_TEXT] = "composedText";
		NAMES[HYPERLINK_ID] = "hyperlinkId";
		NAMES[HYPERLINK_OBJECT] = "hyperlinkObject";
		NAMES[OUTER_SHADOW] = "outerShadow";
		NAMES[INNER_SHADOW] = "innerShadow";
		NAMES[REFLECTION] = "reflection";
		NAMES[GLOW] = "glow";
	}

	private AttributeUtil() {
	}

	/**
	 * @return the name of an attribute key, for printing
	 */
	public static String nameOf(int key) {
		String name = key >= 0 && key < NAMES.length ? NAMES[key] : null;
		return name != null ? name : "attr";
	}
}
