/*
 * Keeps a slide's notes as one string and takes the title to be the text before the first line
 * break.
 */
package com.tf.show.doc;

import java.io.Serializable;

/**
 * The notes page of a slide: its text (its body's paragraphs), whose first line is its title.
 */
public class Notes implements Serializable {
	private static final long serialVersionUID = 1L;

	private String text;

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		if (text == null) {
			return null;
		}
		// Without a line break the whole text is the title: "Intro" gives "Intro", and
		// "Intro\nMore" gives "Intro".
		int n = text.indexOf('\n');
		return n < 0 ? text : text.substring(0, n);
	}

	/** @return the notes' text, all of its paragraphs (null for none) */
	public String getBody() {
		// Returns the same string as getText, with the title line included.
		return text;
	}
}
