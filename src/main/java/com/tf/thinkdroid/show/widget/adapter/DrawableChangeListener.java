package com.tf.thinkdroid.show.widget.adapter;

/** Hears that what a slide's view draws has changed. */
public interface DrawableChangeListener {

	void onDrawableChanged(DrawableChangeEvent event);
}
