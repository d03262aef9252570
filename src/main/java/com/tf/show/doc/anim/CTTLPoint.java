/*
 * A point whose x and y attributes are percentages.
 */
package com.tf.show.doc.anim;

/**
 * A point of percentages (the by, from and to of animScale).
 */
public class CTTLPoint extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLPoint(String name) {
		super(name);
	}

	public AnimPercentage getX() {
		return (AnimPercentage) getAttributeValue("x");
	}

	public AnimPercentage getY() {
		return (AnimPercentage) getAttributeValue("y");
	}

	@Override
	protected Object parseAttribute(String attributeName, String text) {
		// Every attribute is read as a percentage: x="100000" gives 100%.
		return AnimPercentage.parse(text);
	}
}
