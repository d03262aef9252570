/*
 * A tav element whose time, formula and value are stored through setters, the value as a child
 * element.
 */
package com.tf.show.doc.anim;

/**
 * A key value of an animation (tav): its time, its formula, its value.
 */
public class CTTLTimeAnimateValue extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLTimeAnimateValue(String name) {
		super(name);
	}

	public void setTime(Integer time) {
		setAttributeValue("tm", time);
	}

	public void setFormula(String formula) {
		setAttributeValue("fmla", formula);
	}

	public void setValue(CTTLAnimVariant value) {
		setChildNode(value);
	}
}
