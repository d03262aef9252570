/*
 * Collects filter items: add appends them to the inherited slides in call order.
 */
package com.tf.show.extra.simple;

/**
 * What a slide filter read: the slides' text.
 */
public class SimpleFilterResult extends SimpleDocument {

	public void add(SimpleFilterItem item) {
		slides.add(item);
	}
}
