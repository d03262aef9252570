/*
 * Holds a text value under the val attribute.
 */
package com.tf.show.doc.anim;

/**
 * A text value (strVal).
 */
public class CTTLAnimVariantStringVal extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLAnimVariantStringVal(String name) {
		super(name);
	}

	public String getValue() {
		Object value = getAttributeValue("val");
		// toString keeps any stored value readable as text, and an unset val gives null.
		return value == null ? null : value.toString();
	}

	public void setValue(String value) {
		setAttributeValue("val", value);
	}
}
