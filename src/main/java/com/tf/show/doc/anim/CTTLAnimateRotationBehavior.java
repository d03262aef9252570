/*
 * A rotation element whose angle attributes are parsed to Integers.
 */
package com.tf.show.doc.anim;

/**
 * A behaviour that turns a shape (animRot), by 60000ths of a degree.
 */
public class CTTLAnimateRotationBehavior extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLAnimateRotationBehavior(String name) {
		super(name);
	}

	public Integer getBy() {
		return (Integer) getAttributeValue("by");
	}

	@Override
	protected Object parseAttribute(String attributeName, String text) {
		// by, from and to become Integers, so by 5400000 means 90 degrees in the stated units;
		// other attributes stay text.
		return attributeName.equals("by") || attributeName.equals("from") || attributeName.equals("to") ? toInteger(text) : text;
	}
}
