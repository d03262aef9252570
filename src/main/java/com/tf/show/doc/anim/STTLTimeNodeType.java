/*
 * Maps a time node's nodeType text to constants and back. The XML forms differ from the constant
 * names, for example tmRoot for TIMING_ROOT and clickPar for CLICK_PARAGRAPH.
 */
package com.tf.show.doc.anim;

/**
 * What a time node is in the timing tree (ST_TLTimeNodeType).
 */
public enum STTLTimeNodeType {
	CLICK_EFFECT("clickEffect"),
	WITH_EFFECT("withEffect"),
	AFTER_EFFECT("afterEffect"),
	MAIN_SEQUENCE("mainSeq"),
	INTERACTIVE_SEQUENCE("interactiveSeq"),
	CLICK_PARAGRAPH("clickPar"),
	WITH_GROUP("withGroup"),
	AFTER_GROUP("afterGroup"),
	TIMING_ROOT("tmRoot");

	private final String value;

	STTLTimeNodeType(String value) {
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
	public static STTLTimeNodeType fromValue(String value) {
		// Returns null unless the text equals a spelling exactly; "mainseq", for example, gives
		// null.
		for (STTLTimeNodeType type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}
}
