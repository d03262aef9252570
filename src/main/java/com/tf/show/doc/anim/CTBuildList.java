/*
 * A build list element that adds nothing to DocElement but its type.
 */
package com.tf.show.doc.anim;

/**
 * A slide's build list (bldLst): how its text shapes are built.
 */
public class CTBuildList extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTBuildList(String name) {
		super(name);
	}
}
