/*
 * Adds the frame state that a subclass fills in for the followed object: the object itself, its
 * bounds and rotation, and a minimum half size. Its refresh only requests a redraw, and subclasses
 * override it to recompute the frame first.
 */
package com.tf.thinkdroid.common.widget.track;

import android.graphics.RectF;

/**
 * A tracker that frames the object it follows: its bounds and rotation in the view.
 */
public abstract class ObjectTracker<T> extends Tracker<T> {

	/** The object framed (the target, while it is drawn). */
	public Object trackedObject;
	/** The frame's bounds in the view. */
	public final RectF trackBounds = new RectF();
	/** The frame's rotation in degrees. */
	public float rotation;
	/** The smallest half size of a frame, in pixels. */
	public float selectionRadius = 8f;

	/** Frames an object again after it changed (its bounds, its rotation). */
	public void refresh(Object object) {
		// The base version does not recompute anything; the frame fields stay as they were.
		invalidateSelf();
	}
}
