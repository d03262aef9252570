/*
 * An immutable time value in milliseconds, with the marker -1 for indefinite, that compares by its
 * value.
 */
package com.tf.show.doc.anim;

import java.io.Serializable;

/**
 * A time of the timing tree (ST_TLTime): milliseconds, or indefinite.
 */
public final class AnimTime implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final AnimTime ZERO = new AnimTime(0L);
	/**
	 * Indefinite is stored as -1, so new AnimTime(-1) equals INDEFINITE.
	 */
	public static final AnimTime INDEFINITE = new AnimTime(-1L);

	private final long value;

	public AnimTime(long value) {
		this.value = value;
	}

	public long value() {
		return value;
	}

	/**
	 * @return the time of its XML text: "indefinite" or a number
	 */
	public static AnimTime parse(String text) {
		if (text == null) {
			return null;
		}
		// The keyword is matched exactly and before any trimming; number text is trimmed, so " 500
		// " gives 500, and other text throws NumberFormatException.
		return "indefinite".equals(text) ? INDEFINITE : new AnimTime(Long.parseLong(text.trim()));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AnimTime && ((AnimTime) o).value == value;
	}

	@Override
	public int hashCode() {
		// Truncates the value to an int; equal values give equal hashes, as equals requires.
		return (int) value;
	}
}
