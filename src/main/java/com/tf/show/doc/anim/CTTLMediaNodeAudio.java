/*
 * An audio time node element that gives its media node data by the child name cMediaNode.
 */
package com.tf.show.doc.anim;

/**
 * A sound's time node (audio).
 */
public class CTTLMediaNodeAudio extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLMediaNodeAudio(String name) {
		super(name);
	}

	public CTTLCommonMediaNodeData getMediaNodeData() {
		return (CTTLCommonMediaNodeData) getChildNode("cMediaNode");
	}
}
