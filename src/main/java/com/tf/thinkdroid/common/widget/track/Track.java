/*
 * A TrackItem over any object type that keeps the Context it was created with for subclasses to
 * use.
 */
package com.tf.thinkdroid.common.widget.track;

import android.content.Context;

/**
 * A track item of a view's own (a comment's frame) that follows any object.
 */
public abstract class Track extends TrackItem<Object> {

	protected final Context context;

	public Track(Context context) {
		this.context = context;
	}
}
