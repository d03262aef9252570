/*
 * Translates an effect's presetClass text into a constant and back; MEDIA_CALL is spelled
 * mediacall, all in lower case, in the XML.
 */
package com.tf.show.doc.anim;

/**
 * The class of an effect's preset (ST_TLTimeNodePresetClassType).
 */
public enum STTLTimeNodePresetClassType {
	ENTRANCE("entr"),
	EXIT("exit"),
	EMPHASIS("emph"),
	PATH("path"),
	VERB("verb"),
	MEDIA_CALL("mediacall");

	private final String value;

	STTLTimeNodePresetClassType(String value) {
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
	public static STTLTimeNodePresetClassType fromValue(String value) {
		// Matches exactly only, so "mediaCall" gives null, just as unknown text or null does.
		for (STTLTimeNodePresetClassType type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}
}
