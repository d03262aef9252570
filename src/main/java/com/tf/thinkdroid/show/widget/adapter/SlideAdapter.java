package com.tf.thinkdroid.show.widget.adapter;

import com.tf.thinkdroid.show.ShowActivity;

import java.awt.Dimension;

/**
 * What the slide show view knows of the slides it shows: their size in screen pixels and the zoom
 * they are drawn at.
 */
public final class SlideAdapter {

	private final ShowActivity activity;

	public SlideAdapter(ShowActivity activity) {
		this.activity = activity;
	}

	private Dimension size() {
		return activity.getDocumentState().getSession().accessor.getSlideSize(1f);
	}

	public int getSlideWidth() {
		return size().width;
	}

	public int getSlideHeight() {
		return size().height;
	}

	/** The slides are drawn at their own size, then fitted to the screen. */
	public float getZoom() {
		return 1f;
	}
}
