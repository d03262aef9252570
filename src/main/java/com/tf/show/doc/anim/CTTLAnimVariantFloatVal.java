/*
 * Holds a floating-point number under the val attribute.
 */
package com.tf.show.doc.anim;

/**
 * A number value (fltVal).
 */
public class CTTLAnimVariantFloatVal extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLAnimVariantFloatVal(String name) {
		super(name);
	}

	public void setValue(Float value) {
		setAttributeValue("val", value);
	}

	@Override
	protected Object parseAttribute(String attributeName, String text) {
		// Every attribute is parsed as a Float; text that is not a number throws
		// NumberFormatException.
		return Float.valueOf(text);
	}
}
