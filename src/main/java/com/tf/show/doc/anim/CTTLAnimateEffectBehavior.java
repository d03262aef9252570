/*
 * An effect element that keeps its transition as an enum and its filter string as given.
 */
package com.tf.show.doc.anim;

/**
 * A behaviour that plays a filter effect (animEffect), as a fade or a wipe.
 */
public class CTTLAnimateEffectBehavior extends DocElement {
	private static final long serialVersionUID = 1L;

	public CTTLAnimateEffectBehavior(String name) {
		super(name);
	}

	public void setTransition(STTLAnimateEffectTransition transition) {
		setAttributeValue("transition", transition);
	}

	public void setFilter(String filter) {
		setAttributeValue("filter", filter);
	}

	@Override
	protected Object parseAttribute(String attributeName, String text) {
		// Only transition is parsed, through fromValue; filter and every other attribute stay
		// text, which is also how setFilter stores filter.
		return attributeName.equals("transition") ? STTLAnimateEffectTransition.fromValue(text) : text;
	}
}
