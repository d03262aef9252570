/*
 * Converts the valueType text of an animate behaviour between its XML spelling and an enum
 * constant.
 */
package com.tf.show.doc.anim;

/**
 * The type of an animation's values (ST_TLAnimateBehaviorValueType).
 */
public enum STTLAnimateBehaviorValueType {
	STRING("str"),
	NUMBER("num"),
	COLOR("clr");

	private final String value;

	STTLAnimateBehaviorValueType(String value) {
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
	public static STTLAnimateBehaviorValueType fromValue(String value) {
		// Scans values() in declaration order with equals, so matching is case-sensitive; "CLR" or
		// null yields null.
		for (STTLAnimateBehaviorValueType type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}
}
