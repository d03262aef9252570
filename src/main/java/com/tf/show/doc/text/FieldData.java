/*
 * Serializable description of a text field carried in a run's attributes: type chooses what the
 * field shows, and format holds the date format for date fields.
 */
package com.tf.show.doc.text;

import java.io.Serializable;

/**
 * A text field of a run: what it shows (type: a slide number, a date in one of its formats...)
 * and, for a date, its format.
 */
public class FieldData implements Serializable {
	private static final long serialVersionUID = 1L;

	/** a slide number field; the others are dates and times (4087 and 4088 today's date) */
	public static final int SLIDE_NUMBER = 1;

	public int type;

	public String format;

	public FieldData(int type) {
		this.type = type;
	}
}
