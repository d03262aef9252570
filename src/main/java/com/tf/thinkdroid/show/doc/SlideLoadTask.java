/*
 * A thread that walks the slides in order and loads each one still marked empty, fetching them
 * without triggering a load; cancel sets a flag checked before each slide and can also interrupt
 * the thread.
 */
package com.tf.thinkdroid.show.doc;

import com.tf.show.doc.Slide;

/**
 * Loads the contents of the slides that were read without them, one after another, off the
 * screen's thread, until it is cancelled.
 */
public final class SlideLoadTask extends Thread {

	private final DocumentAccessor document;
	private volatile boolean cancelled;

	public SlideLoadTask(DocumentAccessor document) {
		super("show-slide-load");
		this.document = document;
	}

	@Override
	public void run() {
		for (int i = 0; i < document.getSlideCount() && !cancelled; i++) {
			Slide slide = document.getSlideWithoutLoading(i);
			if (slide != null && slide.empty) {
				slide.load();
			}
		}
	}

	public void cancel(boolean interrupt) {
		cancelled = true;
		if (interrupt) {
			interrupt();
		}
	}
}
