/*
 * Collects conditions in the order they are added; add always appends, so repeated conditions are
 * all kept.
 */
package com.tf.show.doc.anim;

/**
 * A list of time conditions (stCondLst, endCondLst).
 */
public class CTTLTimeConditionList extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLTimeConditionList(String name) {
		super(name);
	}

	public void add(CTTLTimeCondition condition) {
		appendChildNode(condition);
	}
}
