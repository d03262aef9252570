/*
 * Picks one of five fixed border and background colour pairs for a comment and cycles through
 * them, so any index maps to a style.
 */
package com.tf.show.doc;

/**
 * The colours of an author's comments (their border and their background), in turn for each
 * author's colour index.
 */
public final class ShowCommentStyle {

	private static final ShowCommentStyle[] STYLES = {
		new ShowCommentStyle(0xFFC0504D, 0xFFF2DCDB),
		new ShowCommentStyle(0xFF4F81BD, 0xFFDBE5F1),
		new ShowCommentStyle(0xFF9BBB59, 0xFFEBF1DD),
		new ShowCommentStyle(0xFF8064A2, 0xFFE5E0EC),
		new ShowCommentStyle(0xFFF79646, 0xFFFDE9D9),
	};

	public final int borderColor;
	public final int backgroundColor;

	private ShowCommentStyle(int borderColor, int backgroundColor) {
		this.borderColor = borderColor;
		this.backgroundColor = backgroundColor;
	}

	public static ShowCommentStyle get(int styleIndex) {
		// The absolute value and the modulo wrap any index onto the table: 7 gives 7 % 5 = 2, the
		// third pair, and -3 gives 3.
		return STYLES[Math.abs(styleIndex) % STYLES.length];
	}

	/** The style of an author's comments, by the author's id. */
	public static ShowCommentStyle forAuthor(int authorId) {
		// Uses the author id itself as the style index, so ids five apart share colours.
		return get(authorId);
	}
}
