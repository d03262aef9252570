/*
 * Holds one review comment's data and builds the texts a view shows for it: its label, header and
 * date. Author details are found through the comment's slide and that slide's document, by
 * authorId. The slide must therefore be added to a ShowDoc before labels and headers carry author
 * data. Without that link they fall back to empty author parts.
 */
package com.tf.show.doc;

import java.awt.Point;
import java.io.Serializable;

/**
 * A reviewer's comment on a slide: who, when, what and where on the slide (in master units).
 */
public class ShowComment implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The comment's id among the slide's comments. */
	public long id;
	/** The slide it is on. */
	public Slide slide;
	/** Its author's id in the presentation's authors. */
	public int authorId;
	/** Its number among its author's comments. */
	public int index;
	/** Its text. */
	public String comment;
	/** When it was written, as the file gives it (ISO 8601), null if not known. */
	public String date;
	/** Where it is pinned on the slide, in master units. */
	public Point anchor = new Point();
	/**
	 * A display flag that nothing in this class reads.
	 */
	public boolean isSelected;

	public long getId() {
		return id;
	}

	private CommentAuthor author() {
		// Both links are checked, so a comment on a slide with no document gives a null author
		// instead of failing.
		return slide == null || slide.showDoc == null ? null : slide.showDoc.getAuthor(authorId);
	}

	/** @return the date, its day and time ("2024-05-01 13:20"), "" if not known */
	public String getDateText() {
		if (date == null) {
			return "";
		}
		// Turns the ISO T into a space and cuts at 16 characters, which keeps yyyy-MM-dd HH:mm and
		// drops seconds and zone; shorter text is returned whole.
		String text = date.replace('T', ' ');
		return text.length() > 16 ? text.substring(0, 16) : text;
	}

	/** @return its label on the slide: its author's initials and its number ("AB1") */
	public String getLabel() {
		CommentAuthor a = author();
		// A missing author or missing initials give an empty prefix, so index 3 with no author
		// gives just "3".
		return (a == null || a.initials == null ? "" : a.initials) + index;
	}

	public String getButtonText() {
		return getLabel();
	}

	/** @return its header: its author's name and its date */
	public String getHeaderText() {
		CommentAuthor a = author();
		String name = a == null || a.name == null ? "" : a.name;
		// With no date the header is the name alone; with a date, a space and the date text
		// follow, even when the name is empty.
		return date == null ? name : name + " " + getDateText();
	}
}
