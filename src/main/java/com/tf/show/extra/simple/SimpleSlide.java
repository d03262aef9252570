/*
 * Holds one slide's id, its shape texts and its transition for find and replace.
 */
package com.tf.show.extra.simple;

import java.util.ArrayList;
import java.util.List;

/**
 * The text of a slide for find and replace: the text of each of its shapes that has some, in
 * the slide's order, and its transition (null for none).
 */
public class SimpleSlide {

	/** the slide's id in the document (Slide.slideId) */
	public final int slideId;

	public Object transition;

	public final List<String> texts = new ArrayList<String>();

	/**
	 * Only the id is set here; texts starts empty and transition starts null until a reader fills
	 * them.
	 */
	public SimpleSlide(int slideId) {
		this.slideId = slideId;
	}
}
