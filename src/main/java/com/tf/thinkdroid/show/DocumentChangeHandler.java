/*
 * Lets through only document change events about the slide shown now, then refreshes that slide's
 * note first and the activity's change handling second. Events with no slide, or about another
 * slide, are ignored.
 */
package com.tf.thinkdroid.show;

import com.tf.thinkdroid.show.event.DocumentChangeEvent;
import com.tf.thinkdroid.show.event.DocumentChangeListener;

/**
 * Keeps the viewer's screen with its document: a change of the slide in view brings its notes
 * and the slide show's buttons up to date.
 */
final class DocumentChangeHandler implements DocumentChangeListener {

	private final ShowActivity activity;

	DocumentChangeHandler(ShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDocumentChanged(DocumentChangeEvent event) {
		// This is an identity comparison: the event must carry the very slide object that the
		// activity returns, not an equal copy.
		if (event._slide != null && event._slide == activity.getCurrentSlide()) {
			activity.updateSlideNote();
			activity.onDocumentChanged();
		}
	}
}
