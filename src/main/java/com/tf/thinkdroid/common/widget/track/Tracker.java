/*
 * A TrackItem that learns where its object sits through an Adapter supplied by the view. The
 * interface reports bounds, rotation and the object under a point for that view's objects, and it
 * is told when an object is dragged to a new point.
 */
package com.tf.thinkdroid.common.widget.track;

import android.graphics.RectF;

/**
 * A track item that follows one object of a view through an adapter, which tells where the
 * object is and which object is under a point.
 */
public abstract class Tracker<T> extends TrackItem<T> {

	/** What a tracker knows of the objects of its view. */
	public interface Adapter {
		/** @return the object's bounds in the view */
		RectF getBounds(Object object);

		/** @return the object's rotation in degrees */
		float getRotation(Object object);

		boolean isRotatable(Object object);

		/** @return the object under a point of the view, null for none */
		Object hitTest(float x, float y);

		/** The object was dragged to a point. */
		void onMove(Object object, float x, float y);
	}
}
