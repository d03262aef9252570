/*
 * Holds an animation's key value nodes as plain children, with no typed accessors of its own.
 */
package com.tf.show.doc.anim;

/**
 * The key values of an animation (tavLst).
 */
public class CTTLTimeAnimateValueList extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLTimeAnimateValueList(String name) {
		super(name);
	}
}
