/*
 * Wraps one track item, which may be null, for a tracking view; both target changes and drawing
 * are skipped when the item is null.
 */
package com.tf.thinkdroid.common.widget.track;

import android.graphics.Canvas;

/**
 * One layer of a tracking view: the track item drawn there.
 */
public class TrackLayer {

	public TrackItem<?> item;

	public TrackLayer(TrackItem<?> item) {
		this.item = item;
	}

	/** Points the layer's item at an object (null for none). */
	public void setTarget(Object target) {
		if (item != null) {
			item.setTarget(target);
		}
	}

	public void draw(Canvas canvas) {
		// An item with no target is not drawn at all, so a cleared item leaves nothing on screen.
		if (item != null && item.target != null) {
			item.draw(canvas);
		}
	}
}
