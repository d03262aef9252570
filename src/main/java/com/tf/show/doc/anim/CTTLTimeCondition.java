/*
 * Reads a time condition's target child and its evt and delay attributes. When the node is filled
 * through setAttributeText, parseAttribute turns their XML text into typed values.
 */
package com.tf.show.doc.anim;

/**
 * A condition that starts or ends a time node (cond): an event, a delay, a target.
 */
public class CTTLTimeCondition extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLTimeCondition(String name) {
		super(name);
	}

	public CTTLTimeTargetElement getTargetElement() {
		return (CTTLTimeTargetElement) getChildNode("tgtEl");
	}

	public STTLTriggerEvent getTriggerEvent() {
		return (STTLTriggerEvent) getAttributeValue("evt");
	}

	public AnimTime getTriggerDelay() {
		return (AnimTime) getAttributeValue("delay");
	}

	public void setTriggerDelay(AnimTime delay) {
		setAttributeValue("delay", delay);
	}

	@Override
	protected Object parseAttribute(String attributeName, String text) {
		// Evt text that names no trigger event becomes null, so setAttributeValue leaves the
		// attribute unset and getTriggerEvent returns null.
		if (attributeName.equals("evt")) {
			return STTLTriggerEvent.fromValue(text);
		}
		return attributeName.equals("delay") ? AnimTime.parse(text) : text;
	}
}
