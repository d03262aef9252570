/*
 * An immutable percentage kept as an int in thousandths of a percent, parsed from either of its
 * two XML forms.
 */
package com.tf.show.doc.anim;

import java.io.Serializable;

/**
 * A percentage of the timing tree (ST_Percentage), in thousandths of a percent: 100000 is
 * 100%.
 */
public final class AnimPercentage implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int permillicent;

	public AnimPercentage(int permillicent) {
		this.permillicent = permillicent;
	}

	public int permillicent() {
		return permillicent;
	}

	public double percent() {
		// Divides by 1000 to give percent: 50000 gives 50.0.
		return permillicent / 1000.0;
	}

	/**
	 * @return the percentage of its XML text: "50000", or "50%"
	 */
	public static AnimPercentage parse(String text) {
		if (text == null) {
			return null;
		}
		text = text.trim();
		if (text.endsWith("%")) {
			// The percent form is scaled by 1000 and rounded: "12.5%" gives 12500, the same value
			// as the plain text "12500".
			return new AnimPercentage((int) Math.round(Double.parseDouble(text.substring(0, text.length() - 1)) * 1000));
		}
		// Non-numeric text throws NumberFormatException.
		return new AnimPercentage(Integer.parseInt(text));
	}
}
