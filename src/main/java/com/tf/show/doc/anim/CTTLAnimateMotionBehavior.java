/*
 * Exposes a motion element's path attribute as a String and its behaviour data child, fetched by
 * the name cBhvr.
 */
package com.tf.show.doc.anim;

/**
 * A behaviour that moves a shape along a path (animMotion).
 */
public class CTTLAnimateMotionBehavior extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLAnimateMotionBehavior(String name) {
		super(name);
	}

	public String getPath() {
		return (String) getAttributeValue("path");
	}

	public CTTLCommonBehaviorData getBehaviorData() {
		return (CTTLCommonBehaviorData) getChildNode("cBhvr");
	}
}
