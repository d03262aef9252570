/*
 * Holds an integer under the val attribute.
 */
package com.tf.show.doc.anim;

/**
 * A whole-number value (intVal).
 */
public class CTTLAnimVariantIntegerVal extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLAnimVariantIntegerVal(String name) {
		super(name);
	}

	public void setValue(Integer value) {
		setAttributeValue("val", value);
	}

	@Override
	protected Object parseAttribute(String attributeName, String text) {
		// Every attribute, not only val, is read through toInteger.
		return toInteger(text);
	}
}
