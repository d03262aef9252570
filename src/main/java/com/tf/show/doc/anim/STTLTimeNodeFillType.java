/*
 * Converts a time node's fill text to a constant and back through the spelling stored with each
 * constant.
 */
package com.tf.show.doc.anim;

/**
 * What a time node leaves when it ends (ST_TLTimeNodeFillType).
 */
public enum STTLTimeNodeFillType {
	REMOVE("remove"),
	FREEZE("freeze"),
	HOLD("hold"),
	TRANSITION("transition");

	private final String value;

	STTLTimeNodeFillType(String value) {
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
	public static STTLTimeNodeFillType fromValue(String value) {
		// Compares the text with each spelling using case-sensitive equals; "Freeze" or null gives
		// null.
		for (STTLTimeNodeFillType type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}
}
