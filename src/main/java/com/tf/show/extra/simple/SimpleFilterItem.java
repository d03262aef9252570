/*
 * A SimpleSlide made by a slide filter; it adds nothing beyond its type.
 */
package com.tf.show.extra.simple;

/**
 * A slide that a slide filter read, by its id.
 */
public class SimpleFilterItem extends SimpleSlide {

	public SimpleFilterItem(int slideId) {
		super(slideId);
	}
}
