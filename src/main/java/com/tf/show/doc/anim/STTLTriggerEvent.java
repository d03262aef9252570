/*
 * Converts a condition's evt text to a constant and back; CTTLTimeCondition parses its evt
 * attribute through fromValue.
 */
package com.tf.show.doc.anim;

/**
 * The event of a time condition (ST_TLTriggerEvent).
 */
public enum STTLTriggerEvent {
	ON_BEGIN("onBegin"),
	ON_END("onEnd"),
	BEGIN("begin"),
	END("end"),
	ON_CLICK("onClick"),
	ON_DOUBLE_CLICK("onDblClick"),
	ON_MOUSE_OVER("onMouseOver"),
	ON_MOUSE_OUT("onMouseOut"),
	ON_NEXT("onNext"),
	ON_PREV("onPrev"),
	ON_STOP_AUDIO("onStopAudio");

	private final String value;

	STTLTriggerEvent(String value) {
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
	public static STTLTriggerEvent fromValue(String value) {
		// The match is case-sensitive. "onDoubleClick" gives null because the XML spelling is
		// onDblClick, and CTTLTimeCondition then leaves evt unset.
		for (STTLTriggerEvent type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}
}
