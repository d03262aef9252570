/*
 * A video time node element with media node data and a full-screen flag parsed to a Boolean.
 */
package com.tf.show.doc.anim;

/**
 * A movie's time node (video).
 */
public class CTTLMediaNodeVideo extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLMediaNodeVideo(String name) {
		super(name);
	}

	public CTTLCommonMediaNodeData getMediaNodeData() {
		return (CTTLCommonMediaNodeData) getChildNode("cMediaNode");
	}

	public Boolean getFullScreen() {
		return (Boolean) getAttributeValue("fullScrn");
	}

	@Override
	protected Object parseAttribute(String attributeName, String text) {
		// Only fullScrn is parsed, through toBoolean; everything else stays text.
		return attributeName.equals("fullScrn") ? toBoolean(text) : text;
	}
}
