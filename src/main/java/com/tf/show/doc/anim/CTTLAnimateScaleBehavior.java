/*
 * Exposes a scale element's by child as a CTTLPoint of percentages.
 */
package com.tf.show.doc.anim;

/**
 * A behaviour that scales a shape (animScale).
 */
public class CTTLAnimateScaleBehavior extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLAnimateScaleBehavior(String name) {
		super(name);
	}

	public CTTLPoint getBy() {
		return (CTTLPoint) getChildNode("by");
	}
}
