/*
 * Exposes a par node's cTn child.
 */
package com.tf.show.doc.anim;

/**
 * A time node whose children run together (par).
 */
public class CTTLTimeNodeParallel extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLTimeNodeParallel(String name) {
		super(name);
	}

	public CTTLCommonTimeNodeData getTimeNodeData() {
		return (CTTLCommonTimeNodeData) getChildNode("cTn");
	}

	public void setTimeNodeData(CTTLCommonTimeNodeData timeNodeData) {
		// Replaces an existing cTn child in its place, else appends one. The argument must not be
		// null, because its name is read to find the match.
		setChildNode(timeNodeData);
	}
}
