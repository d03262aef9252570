/*
 * A bldP element whose attributes are parsed into ids, an enum, a level and a time.
 */
package com.tf.show.doc.anim;

/**
 * How a text shape's paragraphs are built (bldP).
 */
public class CTTLBuildParagraph extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLBuildParagraph(String name) {
		super(name);
	}

	public Long getShapeID() {
		return (Long) getAttributeValue("spid");
	}

	public Long getGroupID() {
		return (Long) getAttributeValue("grpId");
	}

	public STTLParaBuildType getBuildTypes() {
		return (STTLParaBuildType) getAttributeValue("build");
	}

	public Integer getBuildLevel() {
		return (Integer) getAttributeValue("bldLvl");
	}

	public AnimTime getAutoAdvanceTime() {
		return (AnimTime) getAttributeValue("advAuto");
	}

	@Override
	protected Object parseAttribute(String attributeName, String text) {
		// Ids become Long, which matches the Long keys SlideTiming.remapShapeIds looks up; build
		// becomes an enum, bldLvl an Integer and advAuto an AnimTime, so "indefinite" is kept.
		if (attributeName.equals("spid") || attributeName.equals("grpId")) {
			return toLong(text);
		} else if (attributeName.equals("build")) {
			return STTLParaBuildType.fromValue(text);
		} else if (attributeName.equals("bldLvl")) {
			return toInteger(text);
		}
		return attributeName.equals("advAuto") ? AnimTime.parse(text) : text;
	}
}
