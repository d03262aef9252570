/*
 * Wraps one typed child value of a behaviour. The setters store a value element as a child, and
 * the getters fetch it back by its element name.
 */
package com.tf.show.doc.anim;

import com.tf.drawing.MSOColor;

/**
 * A value of a behaviour (to, val): one of a boolean, a number, a text or a colour.
 */
public class CTTLAnimVariant extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLAnimVariant(String name) {
		super(name);
	}

	public CTTLAnimVariantStringVal getStringValue() {
		// The cast assumes the strVal child was built as a CTTLAnimVariantStringVal; any other
		// type there throws ClassCastException.
		return (CTTLAnimVariantStringVal) getChildNode("strVal");
	}

	public CustomElement getColorValue() {
		// The colour comes back as a raw CustomElement.
		return (CustomElement) getChildNode("clrVal");
	}

	public void setBooleanValue(CTTLAnimVariantBooleanVal value) {
		setChildNode(value);
	}

	public void setIntegerValue(CTTLAnimVariantIntegerVal value) {
		setChildNode(value);
	}

	public void setFloatValue(CTTLAnimVariantFloatVal value) {
		setChildNode(value);
	}

	public void setStringValue(CTTLAnimVariantStringVal value) {
		setChildNode(value);
	}

	public void setColorValue(CustomElement<MSOColor> value) {
		setChildNode(value);
	}
}
