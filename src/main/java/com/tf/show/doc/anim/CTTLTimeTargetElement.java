/*
 * Looks up a target's spTgt or sndTgt child by name. Each getter returns the first child of that
 * name, or null when it is absent.
 */
package com.tf.show.doc.anim;

/**
 * What a behaviour or condition targets (tgtEl): a shape, or a sound.
 */
public class CTTLTimeTargetElement extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLTimeTargetElement(String name) {
		super(name);
	}

	public CTTLShapeTargetElement getShapeTarget() {
		return (CTTLShapeTargetElement) getChildNode("spTgt");
	}

	public CustomElement getSoundTarget() {
		return (CustomElement) getChildNode("sndTgt");
	}
}
