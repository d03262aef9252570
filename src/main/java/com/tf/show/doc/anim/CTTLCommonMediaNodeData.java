/*
 * A cMediaNode element whose time node and target are children. Its volume, slide count and flags
 * are parsed to typed values that the getters cast back.
 */
package com.tf.show.doc.anim;

/**
 * What a sound's or movie's time node has (cMediaNode): its time node, target, volume and stop.
 */
public class CTTLCommonMediaNodeData extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLCommonMediaNodeData(String name) {
		super(name);
	}

	public CTTLCommonTimeNodeData getTimeNodeData() {
		return (CTTLCommonTimeNodeData) getChildNode("cTn");
	}

	public CTTLTimeTargetElement getTargetElement() {
		return (CTTLTimeTargetElement) getChildNode("tgtEl");
	}

	public AnimPercentage getVolume() {
		return (AnimPercentage) getAttributeValue("vol");
	}

	public Boolean getMute() {
		return (Boolean) getAttributeValue("mute");
	}

	public Long getNumberOfSlides() {
		return (Long) getAttributeValue("numSld");
	}

	public Boolean getShowWhenStopped() {
		return (Boolean) getAttributeValue("showWhenStopped");
	}

	@Override
	protected Object parseAttribute(String attributeName, String text) {
		// vol becomes a percentage, so 80000 is 80%; numSld becomes a Long, and mute and
		// showWhenStopped become Booleans; anything else stays text.
		if (attributeName.equals("vol")) {
			return AnimPercentage.parse(text);
		} else if (attributeName.equals("numSld")) {
			return toLong(text);
		} else if (attributeName.equals("mute") || attributeName.equals("showWhenStopped")) {
			return toBoolean(text);
		}
		return text;
	}
}
