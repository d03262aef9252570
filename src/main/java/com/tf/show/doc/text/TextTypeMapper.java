/*
 * Integer text type codes under which master text styles are kept, plus a mapping from
 * PlaceholderUtil placeholder types onto those codes.
 */
package com.tf.show.doc.text;

import com.tf.show.util.PlaceholderUtil;

/**
 * The text types by which masters keep their text styles, and the type of a placeholder's text.
 */
public final class TextTypeMapper {

	public static final int TITLE = 0;
	public static final int BODY = 1;
	public static final int NOTES = 2;
	/** dates, footers, slide numbers, headers */
	public static final int OTHER = 4;
	public static final int CENTER_BODY = 5;
	public static final int CENTER_TITLE = 6;
	/** text of a shape that is no placeholder; also the style when a type has none */
	public static final int DEFAULT = 7;

	private TextTypeMapper() {
	}

	public static int fromPlaceholderType(int placeholderType) {
		// Several placeholder types share one text type: body and object both take BODY, subtitle
		// takes CENTER_BODY, and date, slide number, footer and header all take OTHER.
		switch (placeholderType) {
		case PlaceholderUtil.TITLE:
			return TITLE;
		case PlaceholderUtil.CENTER_TITLE:
			return CENTER_TITLE;
		case PlaceholderUtil.SUBTITLE:
			return CENTER_BODY;
		case PlaceholderUtil.BODY:
		case PlaceholderUtil.OBJECT:
			return BODY;
		case PlaceholderUtil.DATE:
		case PlaceholderUtil.SLIDE_NUMBER:
		case PlaceholderUtil.FOOTER:
		case PlaceholderUtil.HEADER:
			return OTHER;
		// Any placeholder type not listed above falls back to DEFAULT.
		default:
			return DEFAULT;
		}
	}
}
