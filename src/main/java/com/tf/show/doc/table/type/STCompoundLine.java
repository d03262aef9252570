/*
 * Maps the XML compound-line values of a table border to constants for one, two or three lines.
 */
package com.tf.show.doc.table.type;

/**
 * The compound type of a table border (ST_CompoundLine): one line, two, or three.
 */
public enum STCompoundLine {
	SINGLE("sng"), DOUBLE("dbl"), THICK_THIN("thickThin"), THIN_THICK("thinThick"), TRIPLE("tri");

	private final String value;

	STCompoundLine(String value) {
		this.value = value;
	}

	/**
	 * @return the compound type of an XML value; null when it names none
	 */
	public static STCompoundLine fromValue(String value) {
		// Compares each constant's XML value in turn; a null argument also ends in null, because
		// equals never matches it.
		for (STCompoundLine line : values()) {
			if (line.value.equals(value)) {
				return line;
			}
		}
		return null;
	}
}
