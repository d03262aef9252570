/*
 * Copies a property change into a pooled CVMutableEvent at construction, so its values are fixed
 * when the runnable is posted. run() delivers the event to the activity and then recycles it, so
 * each instance is meant to run once.
 */
package com.tf.thinkdroid.calc;

import com.tf.thinkdroid.calcchart.util.CVMutableEvent;

import java.beans.PropertyChangeEvent;

final class PropertyChangeRunnable implements Runnable {
	private final CalcViewerActivity activity;
	private final CVMutableEvent event;

	PropertyChangeRunnable(CalcViewerActivity activity, PropertyChangeEvent event) {
		this.activity = activity;
		this.event = CVMutableEvent.create(event.getSource(), event.getPropertyName(), event.getOldValue(), event.getNewValue());
	}

	@Override
	public final void run() {
		activity.propertyChange(event);
		event.recycle();
	}
}
