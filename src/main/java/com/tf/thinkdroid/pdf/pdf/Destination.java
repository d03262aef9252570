/*
 * Describes a link or outline action by kind, built from a /Dest value or from an action
 * dictionary whose /S name picks the subclass or constant. Only GoTo, URI and Named actions keep
 * details; the other kinds carry only their type.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * What a link or outline item does: go to a place in the document (GotoAction), open a URI
 * (UriAction), run a named action (NamedAction), or another kind that the viewer does not follow.
 */
public class Destination {
	/**
	 * Values returned by getType.
	 */
	public static final int GOTO = 1;
	public static final int GOTO_REMOTE = 2;
	public static final int LAUNCH = 3;
	public static final int URI = 4;
	public static final int NAMED = 5;
	public static final int JAVASCRIPT = 6;
	public static final int OTHER = 7;

	private final int type;

	Destination(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/** A /Dest value: an explicit destination array, or the name of one. */
	static Destination fromObject(Object dest) {
		// Always a GoTo, given the value as it stands.
		return new GotoAction(dest);
	}

	/** An action dictionary (/S gives its kind). */
	static Destination fromAction(Object action, String docName) {
		// Anything but a dictionary is rejected with a SyntaxException.
		if (!(action instanceof PDFDict)) {
			throw new SyntaxException("Bad action");
		}
		PDFDict dict = (PDFDict) action;
		Object s = dict.getResolved("/S");
		// The /S name is compared by reference against these literals.
		if (s == "/GoTo") {
			return new GotoAction(dict.getResolved("/D"));
		}
		if (s == "/URI") {
			Object uri = dict.getResolved("/URI");
			// A /URI that is not a string gives an empty URI.
			return new UriAction(uri instanceof PDFString ? ((PDFString) uri).value : "");
		}
		if (s == "/Named") {
			Object n = dict.getResolved("/N");
			// The leading slash is dropped, so /NextPage becomes NextPage.
			return new NamedAction(n instanceof String ? ((String) n).substring(1) : "");
		}
		if (s == "/GoToR") {
			return new Destination(GOTO_REMOTE);
		}
		if (s == "/Launch") {
			return new Destination(LAUNCH);
		}
		if (s == "/JavaScript") {
			return new Destination(JAVASCRIPT);
		}
		// An unknown or missing /S gives OTHER.
		return new Destination(OTHER);
	}
}
