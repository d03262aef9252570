/*
 * A Drawable that follows one target object. setTarget changes the target only when the new object
 * is a different reference, then gives the listener the old and new objects and requests a redraw.
 * select and clear both go through setTarget, while reset sets the target to null without
 * notifying the listener.
 */
package com.tf.thinkdroid.common.widget.track;

import android.graphics.drawable.Drawable;

/**
 * Something a view draws over its content to follow an object (a selected shape, a comment): it
 * holds the object it follows and tells its listener when that changes.
 */
public abstract class TrackItem<T> extends Drawable {

	/** Hears that the followed object (or one of its properties) changed. */
	public interface Listener {
		void onTrackChanged(Object source, Object property);
	}

	/** Hears that the selection moved from one object to another (either may be null). */
	public interface SelectionListener extends Listener {
		void onSelectionChanged(Object oldSelection, Object newSelection);

		@Override
		default void onTrackChanged(Object oldSelection, Object newSelection) {
			onSelectionChanged(oldSelection, newSelection);
		}
	}

	/** The object followed, null for none. */
	public Object target;

	public Listener selectionListener;

	/** Follows an object (null for none). */
	public void select(Object object) {
		setTarget(object);
	}

	public void setTarget(Object object) {
		Object old = target;
		// Compares references, so selecting the same object again notifies nobody, while an equal
		// but distinct object counts as a change.
		if (old != object) {
			target = object;
			onTargetChanged(old, object);
		}
	}

	protected void onTargetChanged(Object oldObject, Object newObject) {
		if (selectionListener != null) {
			selectionListener.onTrackChanged(oldObject, newObject);
		}
		invalidateSelf();
	}

	/** Follows nothing any more. */
	public void clear() {
		setTarget(null);
	}

	/** Brings the drawing up to date with the followed object. */
	public void update() {
		invalidateSelf();
	}

	public void reset() {
		// Unlike clear, this skips onTargetChanged, so the listener never learns of the change.
		target = null;
		invalidateSelf();
	}
}
