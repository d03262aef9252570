/*
 * Turns a behaviour's additive text into a constant and back; the XML uses short forms such as
 * repl and mult.
 */
package com.tf.show.doc.anim;

/**
 * How a behaviour's value joins the others (ST_TLBehaviorAdditiveType).
 */
public enum STTLBehaviorAdditiveType {
	BASE("base"),
	SUM("sum"),
	REPLACE("repl"),
	MULTIPLY("mult"),
	NONE("none");

	private final String value;

	STTLBehaviorAdditiveType(String value) {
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
	public static STTLBehaviorAdditiveType fromValue(String value) {
		// The scan is linear and case-sensitive. For example, "replace" gives null, because the
		// XML spelling is repl.
		for (STTLBehaviorAdditiveType type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}
}
