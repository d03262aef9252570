/*
 * A list element that collects the names of the attributes a behaviour animates.
 */
package com.tf.show.doc.anim;

/**
 * The attributes that a behaviour animates (attrNameLst).
 */
public class CTTLBehaviorAttributeNameList extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLBehaviorAttributeNameList(String name) {
		super(name);
	}

	public void add(StringElement attributeName) {
		// Appends instead of setting, since the list holds several names in order.
		appendChildNode(attributeName);
	}
}
