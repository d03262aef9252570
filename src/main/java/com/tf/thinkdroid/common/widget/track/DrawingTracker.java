/*
 * Fixes the tracked type to DrawingObject and adds a typed refresh that forwards to the general
 * one.
 */
package com.tf.thinkdroid.common.widget.track;

import com.tf.drawing.DrawingObject;

/**
 * An object tracker of drawing objects (shapes).
 */
public abstract class DrawingTracker extends ObjectTracker<DrawingObject> {

	public void refresh(DrawingObject object) {
		// Without the cast, this overload would call itself again and never return.
		refresh((Object) object);
	}
}
