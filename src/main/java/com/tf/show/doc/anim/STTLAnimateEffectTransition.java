/*
 * Translates a filter effect's transition text to a constant and back; each constant keeps its XML
 * spelling.
 */
package com.tf.show.doc.anim;

/**
 * The direction of a filter effect (ST_TLAnimateEffectTransition).
 */
public enum STTLAnimateEffectTransition {
	IN("in"),
	OUT("out"),
	NONE("none");

	private final String value;

	STTLAnimateEffectTransition(String value) {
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
	public static STTLAnimateEffectTransition fromValue(String value) {
		// Matches only exact spellings, so "In" or null finds no constant and gives null.
		for (STTLAnimateEffectTransition type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}
}
