/*
 * An animate element whose behaviour data and value list are child elements; its calculation mode
 * and value type are parsed into enums.
 */
package com.tf.show.doc.anim;

/**
 * A behaviour that animates an attribute through values (anim).
 */
public class CTTLAnimateBehavior extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLAnimateBehavior(String name) {
		super(name);
	}

	public CTTLCommonBehaviorData getBehaviorData() {
		return (CTTLCommonBehaviorData) getChildNode("cBhvr");
	}

	public void setBehaviorData(CTTLCommonBehaviorData data) {
		setChildNode(data);
	}

	public String getTo() {
		// The cast holds for parsed files because parseAttribute leaves "to" as text.
		return (String) getAttributeValue("to");
	}

	public void setCalculationMode(STTLAnimateBehaviorCalcMode mode) {
		setAttributeValue("calcmode", mode);
	}

	public void setValueType(STTLAnimateBehaviorValueType type) {
		setAttributeValue("valueType", type);
	}

	public void setTimeAnimateValueList(CTTLTimeAnimateValueList list) {
		setChildNode(list);
	}

	@Override
	protected Object parseAttribute(String attributeName, String text) {
		// calcmode and valueType become enums through fromValue; every other attribute stays text.
		if (attributeName.equals("calcmode")) {
			return STTLAnimateBehaviorCalcMode.fromValue(text);
		}
		return attributeName.equals("valueType") ? STTLAnimateBehaviorValueType.fromValue(text) : text;
	}
}
