/*
 * Maps the build text of a paragraph build to constants and back through each constant's XML
 * spelling.
 */
package com.tf.show.doc.anim;

/**
 * How a text shape is built (ST_TLParaBuildType).
 */
public enum STTLParaBuildType {
	WHOLE("whole"),
	ALL_AT_ONCE("allAtOnce"),
	PARAGRAPH("p"),
	CUSTOM("cust");

	private final String value;

	STTLParaBuildType(String value) {
		this.value = value;
	}

	/**
	 * @return the value's name in the XML
	 */
	public String value() {
		return value;
	}

	/**
	 * @return the constant of an XML value; null when it names none
	 */
	public static STTLParaBuildType fromValue(String value) {
		// Returns null for text that does not match a spelling exactly, such as "P" or
		// "paragraph".
		for (STTLParaBuildType type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}
}
