package com.tf.thinkdroid.show.widget.adapter;

/**
 * A change of what a slide's view draws: its kind (1 the picture is drawn, 2 and 3 the slide was
 * read again, 4 the slide is loaded) and the slide's index.
 */
public class DrawableChangeEvent {

	public final Object source;
	private final int type;
	private final int slideIndex;

	public DrawableChangeEvent(Object source, int type, int slideIndex) {
		this.source = source;
		this.type = type;
		this.slideIndex = slideIndex;
	}

	public int getType() {
		return type;
	}

	public int getSlideIndex() {
		return slideIndex;
	}
}
