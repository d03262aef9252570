/*
 * A typed view of a cTn element. parseAttribute turns each attribute once into an Integer, enum,
 * AnimTime, AnimPercentage or Long, and the getters cast it back to that type. Child elements, the
 * start and end condition lists and the child time node list, are fetched by element name, which
 * is how the time tree nests. Setters store values of those same types.
 */
package com.tf.show.doc.anim;

/**
 * What every time node has (cTn): its preset effect, type, duration, fill and speed, its start
 * and end conditions and its child time nodes.
 */
public class CTTLCommonTimeNodeData extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLCommonTimeNodeData(String name) {
		super(name);
	}

	public Integer getPresetID() {
		return (Integer) getAttributeValue("presetID");
	}

	public void setPresetID(Integer presetID) {
		setAttributeValue("presetID", presetID);
	}

	public STTLTimeNodePresetClassType getPresetClass() {
		return (STTLTimeNodePresetClassType) getAttributeValue("presetClass");
	}

	public void setPresetClass(STTLTimeNodePresetClassType presetClass) {
		setAttributeValue("presetClass", presetClass);
	}

	public void setPresetSubtype(Integer presetSubtype) {
		setAttributeValue("presetSubtype", presetSubtype);
	}

	public STTLTimeNodeType getNodeType() {
		return (STTLTimeNodeType) getAttributeValue("nodeType");
	}

	public void setNodeType(STTLTimeNodeType nodeType) {
		setAttributeValue("nodeType", nodeType);
	}

	public STTLTimeNodeFillType getFill() {
		return (STTLTimeNodeFillType) getAttributeValue("fill");
	}

	public void setFill(STTLTimeNodeFillType fill) {
		setAttributeValue("fill", fill);
	}

	public AnimTime getDuration() {
		return (AnimTime) getAttributeValue("dur");
	}

	public void setDuration(AnimTime duration) {
		setAttributeValue("dur", duration);
	}

	public AnimTime getRepeatCount() {
		// Read as an AnimTime like dur, so a repeat with no end comes back as INDEFINITE.
		return (AnimTime) getAttributeValue("repeatCount");
	}

	public AnimPercentage getSpeed() {
		return (AnimPercentage) getAttributeValue("spd");
	}

	public Long getGroupID() {
		return (Long) getAttributeValue("grpId");
	}

	public CTTLTimeConditionList getStartConditionList() {
		return (CTTLTimeConditionList) getChildNode("stCondLst");
	}

	public CTTLTimeConditionList getEndConditionList() {
		return (CTTLTimeConditionList) getChildNode("endCondLst");
	}

	public CTTimeNodeList getChildTimeNodeList() {
		return (CTTimeNodeList) getChildNode("childTnLst");
	}

	@Override
	protected Object parseAttribute(String attributeName, String text) {
		// Each getter's cast depends on the type chosen here; an attribute given a getter without
		// a case here stays a String, and its cast fails.
		switch (attributeName) {
		case "presetID":
		case "presetSubtype":
			return toInteger(text);
		case "presetClass":
			return STTLTimeNodePresetClassType.fromValue(text);
		case "nodeType":
			return STTLTimeNodeType.fromValue(text);
		case "fill":
			return STTLTimeNodeFillType.fromValue(text);
		case "dur":
		case "repeatCount":
			return AnimTime.parse(text);
		case "spd":
		// accel and decel are parsed like spd, as percentages: 50000 is 50%.
		case "accel":
		case "decel":
			return AnimPercentage.parse(text);
		// grpId becomes a Long, the same type bldP gives its grpId.
		case "grpId":
			return toLong(text);
		default:
			return text;
		}
	}
}
