/*
 * Holds a presentation's slides in a list that subclasses and readers fill in place.
 */
package com.tf.show.extra.simple;

import java.util.ArrayList;
import java.util.List;

/**
 * The text of a presentation for find and replace: its slides in order.
 */
public class SimpleDocument {

	public final List<SimpleSlide> slides = new ArrayList<SimpleSlide>();
}
