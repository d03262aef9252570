/*
 * Exposes a seq node's cTn child, which is the first child of that name cast to the common time
 * node type; null when there is none.
 */
package com.tf.show.doc.anim;

/**
 * A time node whose children run one after another (seq): a slide's main or interactive sequence.
 */
public class CTTLTimeNodeSequence extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLTimeNodeSequence(String name) {
		super(name);
	}

	public CTTLCommonTimeNodeData getTimeNodeData() {
		return (CTTLCommonTimeNodeData) getChildNode("cTn");
	}
}
