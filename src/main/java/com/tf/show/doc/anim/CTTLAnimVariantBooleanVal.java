/*
 * Holds a true or false value under the val attribute.
 */
package com.tf.show.doc.anim;

/**
 * A true or false value (boolVal).
 */
public class CTTLAnimVariantBooleanVal extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLAnimVariantBooleanVal(String name) {
		super(name);
	}

	public void setValue(Boolean value) {
		setAttributeValue("val", value);
	}

	@Override
	protected Object parseAttribute(String attributeName, String text) {
		// Every attribute, whatever its name, is read through toBoolean.
		return toBoolean(text);
	}
}
