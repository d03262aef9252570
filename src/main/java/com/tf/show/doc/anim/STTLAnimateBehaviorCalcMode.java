/*
 * Maps the calcMode values of an animate behaviour to constants and back, keeping each XML
 * spelling beside its constant.
 */
package com.tf.show.doc.anim;

/**
 * How an animation computes its values (ST_TLAnimateBehaviorCalcMode).
 */
public enum STTLAnimateBehaviorCalcMode {
	DISCRETE("discrete"),
	LINEAR("lin"),
	FORMULA("fmla");

	private final String value;

	STTLAnimateBehaviorCalcMode(String value) {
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
	public static STTLAnimateBehaviorCalcMode fromValue(String value) {
		// The match is exact and case-sensitive: fromValue("Lin") gives null, and so does a null
		// argument.
		for (STTLAnimateBehaviorCalcMode type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}
}
