/*
 * A set element that gives its behaviour data and its target value as child elements.
 */
package com.tf.show.doc.anim;

/**
 * A behaviour that sets an attribute to a value (set).
 */
public class CTTLSetBehavior extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLSetBehavior(String name) {
		super(name);
	}

	public CTTLCommonBehaviorData getBehaviorData() {
		return (CTTLCommonBehaviorData) getChildNode("cBhvr");
	}

	public CTTLAnimVariant getTo() {
		return (CTTLAnimVariant) getChildNode("to");
	}
}
