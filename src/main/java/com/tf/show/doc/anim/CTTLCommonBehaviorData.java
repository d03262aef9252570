/*
 * A cBhvr element that gives its time node and target children by element name and parses additive
 * into an enum.
 */
package com.tf.show.doc.anim;

/**
 * What every behaviour has (cBhvr): its time node, its target, the attributes it animates.
 */
public class CTTLCommonBehaviorData extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLCommonBehaviorData(String name) {
		super(name);
	}

	public CTTLCommonTimeNodeData getTimeNodeData() {
		return (CTTLCommonTimeNodeData) getChildNode("cTn");
	}

	public CTTLTimeTargetElement getTargetElement() {
		return (CTTLTimeTargetElement) getChildNode("tgtEl");
	}

	public void setAdditive(STTLBehaviorAdditiveType additive) {
		setAttributeValue("additive", additive);
	}

	@Override
	protected Object parseAttribute(String attributeName, String text) {
		// Only additive becomes an enum, through fromValue; every other attribute stays text.
		return attributeName.equals("additive") ? STTLBehaviorAdditiveType.fromValue(text) : text;
	}
}
