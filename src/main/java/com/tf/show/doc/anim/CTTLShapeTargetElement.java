/*
 * A spTgt element that holds the target shape's id as a Long.
 */
package com.tf.show.doc.anim;

/**
 * A shape targeted by its id (spTgt).
 */
public class CTTLShapeTargetElement extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLShapeTargetElement(String name) {
		super(name);
	}

	public Long getShapeID() {
		return (Long) getAttributeValue("spid");
	}

	public void setShapeID(Long shapeID) {
		setAttributeValue("spid", shapeID);
	}

	@Override
	protected Object parseAttribute(String attributeName, String text) {
		// spid becomes a Long so that the shape id maps keyed by Long can match it; other
		// attributes stay text.
		return attributeName.equals("spid") ? toLong(text) : text;
	}
}
