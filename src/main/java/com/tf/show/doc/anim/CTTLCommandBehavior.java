/*
 * A cmd element that gives its command text and its target.
 */
package com.tf.show.doc.anim;

/**
 * A command sent to a target (cmd), as a media's play or stop.
 */
public class CTTLCommandBehavior extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLCommandBehavior(String name) {
		super(name);
	}

	public String getCommand() {
		return (String) getAttributeValue("cmd");
	}

	public CTTLTimeTargetElement getTargetElementSpecifier() {
		// The target sits inside cBhvr; when there is no cBhvr the result is null instead of an
		// exception.
		CTTLCommonBehaviorData data = (CTTLCommonBehaviorData) getChildNode("cBhvr");
		return data == null ? null : data.getTargetElement();
	}
}
