/*
 * A Slide that answers isLayout with true, so code that branches on that flag treats it as a
 * layout.
 */
package com.tf.show.doc;

/**
 * A slide layout: the placeholders a slide takes from it; it takes the rest from its master.
 */
public class Layout extends Slide {
	private static final long serialVersionUID = 1L;

	public Layout(ShowDoc doc) {
		super(doc);
	}

	@Override
	public boolean isLayout() {
		return true;
	}
}
