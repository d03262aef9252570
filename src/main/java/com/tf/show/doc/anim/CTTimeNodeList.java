/*
 * Holds time nodes as ordinary children, in document order, without typed accessors.
 */
package com.tf.show.doc.anim;

/**
 * A list of time nodes (tnLst, childTnLst, subTnLst).
 */
public class CTTimeNodeList extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTimeNodeList(String name) {
		super(name);
	}
}
