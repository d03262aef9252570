/*
 * Wraps the loaded ShowDoc and gives the viewer its slide count, size and slides, with guards so
 * that a missing document reads as zero slides. Positions are places in slide order, while a slide
 * index here is the slide's id; getSlideIndex and getSlidePosition convert between the two, the
 * second by a linear search. The class also keeps the load state in docType and tells the
 * listeners on each setState. It carries the running load and print tasks and a handler on the
 * main looper.
 */
package com.tf.thinkdroid.show.doc;

import com.tf.common.framework.context.DocumentContext;
import com.tf.thinkdroid.common.app.ActivityReleaser;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.Slide;
import com.tf.thinkdroid.show.event.StateChangeEvent;
import com.tf.thinkdroid.show.event.StateChangeListener;

import android.os.Handler;
import android.os.Looper;

import java.awt.Dimension;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The viewer's one way to the loaded presentation (reached as
 * {@code getDocumentState().getSession().accessor}): the ShowDoc, its slides by position (their
 * order in the document) and by slide id, and the listeners of its load
 * states.
 */
public class DocumentAccessor {

	public ShowDoc showDoc;
	/** The state of the load (1 started to 5 loaded, -1 failed), which the viewer reads as its document type. */
	public int docType;
	/** Runs the document's tasks' results on the screen's thread. */
	public final Handler handler = new Handler(Looper.getMainLooper());
	/** The load of slides that runs, null for none. */
	public SlideLoadTask loadTask;
	/** The export for printing that runs, null for none. */
	public PrintExportTask printTask;
	/** Work that waits for the document (the thumbnails' cache). */
	public final List<Runnable> pendingTasks = new CopyOnWriteArrayList<Runnable>();

	/**
	 * Copy-on-write, so a listener added during a notification does not disturb the loop, which
	 * goes over the list as it was when the loop started.
	 */
	private final CopyOnWriteArrayList<StateChangeListener<Integer>> stateListeners =
		new CopyOnWriteArrayList<StateChangeListener<Integer>>();

	public DocumentAccessor(ShowDoc showDoc) {
		this.showDoc = showDoc;
	}

	/** @return how many slides find searches (all of them) */
	public final int getMatchCount() {
		return getSlideCount();
	}

	public final int getSlideCount() {
		// Zero when no document is set.
		return showDoc == null ? 0 : showDoc.getSlideCount();
	}

	/** @return the slides' size in screen pixels at a scale (1 for the slide's own size) */
	public final Dimension getSlideSize(float scale) {
		// Requires showDoc to be set. The paper size is in twips, 1440 to the inch, so a 14400 ×
		// 10800 twip page at 96 dpi and scale 1 is 960 × 720 pixels.
		Dimension twips = showDoc.getDocumentInfo()._paperSize;
		float pixelsPerTwip = ActivityReleaser.dpi / 1440f;
		return new Dimension(Math.round(twips.width * pixelsPerTwip * scale),
			Math.round(twips.height * pixelsPerTwip * scale));
	}

	/** @return the slide at a position, null for none */
	public final Slide getSlide(int position) {
		// Positions that are negative or past the end give null instead of reaching the ShowDoc.
		if (showDoc == null || position < 0 || position >= showDoc.getSlideCount()) {
			return null;
		}
		return showDoc.getSlide(position);
	}

	/** @return the slide at a position as it stands, its contents not loaded */
	public final Slide getSlideWithoutLoading(int position) {
		return getSlide(position);
	}

	/** @return the id of the slide at a position, -1 for none */
	public final int getSlideIdAt(int position) {
		Slide slide = getSlide(position);
		return slide == null ? -1 : slide.getSlideId();
	}

	/** @return the position of the slide of an id, -1 for none */
	public final int indexOf(int slideId) {
		// Linear in the slide count; when two slides share an id, the first one wins.
		for (int i = 0, n = getSlideCount(); i < n; i++) {
			if (showDoc.getSlide(i).getSlideId() == slideId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the slide index (the slide's id, which the viewer's slide views and pictures are
	 *         kept by) of the slide at a position, -1 for none
	 */
	public final int getSlideIndex(int position) {
		return getSlideIdAt(position);
	}

	/** @return the position of the slide of a slide index (its id), -1 for none */
	public final int getSlidePosition(int slideIndex) {
		return indexOf(slideIndex);
	}

	/** @return whether the slide at a position is there with its contents */
	public final boolean isSlideReady(int position) {
		Slide slide = getSlide(position);
		// A slide whose empty flag is set counts as not ready.
		return slide != null && !slide.empty;
	}

	public final boolean isProtected() {
		// With no document or no context, the document reads as unprotected.
		DocumentContext context = showDoc == null ? null : DocumentContext.get(showDoc);
		return context != null && context.isProtected();
	}



	/** @return a flag the document's context keeps under a key */
	public final boolean getBoolean(String key, boolean defaultValue) {
		DocumentContext context = showDoc == null ? null : DocumentContext.get(showDoc);
		return context == null ? defaultValue : context.getBooleanProperty(key, defaultValue);
	}

	public final void addStateListener(StateChangeListener<Integer> listener) {
		if (!stateListeners.contains(listener)) {
			stateListeners.add(listener);
		}
	}



	/** Moves the load to a new state and tells the listeners, in the order they were added. */
	public final void setState(int newState) {
		// The old value is captured before the field changes, so each event carries both values:
		// setState(5) after state 3 sends 3 → 5. Listeners run on the caller's thread.
		int oldState = docType;
		docType = newState;
		StateChangeEvent<Integer> event = new StateChangeEvent<Integer>(this, Integer.valueOf(oldState),
			Integer.valueOf(newState));
		for (StateChangeListener<Integer> listener : stateListeners) {
			listener.onStateChanged(event);
		}
	}
}
