/*
 * Gives access to an animClr's target colour, which stays a raw CustomElement child named to.
 */
package com.tf.show.doc.anim;

/**
 * A behaviour that changes a colour (animClr).
 */
public class CTTLAnimateColorBehavior extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLAnimateColorBehavior(String name) {
		super(name);
	}

	public CustomElement getTo() {
		return (CustomElement) getChildNode("to");
	}
}
