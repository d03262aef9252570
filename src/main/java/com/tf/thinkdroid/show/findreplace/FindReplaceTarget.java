/*
 * Pairs the presentation with its quick-filter text, so FindReplaceManager can rule slides out
 * before loading them.
 */
package com.tf.thinkdroid.show.findreplace;

import com.tf.show.doc.ShowDoc;
import com.tf.show.extra.simple.SimpleSlide;
import com.tf.show.extra.simple.SimpleDocument;

/**
 * What find searches: the open presentation, with its slides' text as the quick filter read it
 * (to pass over the slides that can't hold a match).
 */
public final class FindReplaceTarget {

	public final SimpleDocument slidesText;
	public final ShowDoc document;

	public FindReplaceTarget(SimpleDocument slidesText, ShowDoc document) {
		this.slidesText = slidesText;
		this.document = document;
	}

	/** @return whether the quick filter's text of a slide may hold a keyword */
	boolean mayHold(int position, String keyword, boolean matchCase) {
		// With no filter text, or a slide past its end, the slide must be searched in full.
		if (slidesText == null || position >= slidesText.slides.size()) {
			return true;
		}
		SimpleSlide item = slidesText.slides.get(position);
		for (String text : item.texts) {
			// A plain substring test ignoring whole-word matching, so it can only rule slides out;
			// the full search decides matches.
			if (matchCase ? text.contains(keyword) : text.toLowerCase().contains(keyword.toLowerCase())) {
				return true;
			}
		}
		return false;
	}
}
