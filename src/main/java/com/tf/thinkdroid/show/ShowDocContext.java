/*
 * Holds the viewer's state for one open presentation, shared through its Session. The Loader is
 * told of the load's outcome on the loader's thread and posts its work to the screen's UI thread.
 * There it installs the accessor, hands over the state listeners, steps through the load states
 * and shows slide 0. After that, moveToSlide is the one path that changes the slide in view: it
 * clears the shape selection, tells the slide listeners and syncs the registered slide views.
 * Slide lookups, the selection and the file name all return null or nothing while no accessor is
 * installed.
 */
package com.tf.thinkdroid.show;

import com.seltatec.io.BinarySource;
import com.seltatec.io.RoBinary;
import com.tf.common.api.DocumentHandle;
import com.tf.common.framework.context.DocumentContext;
import com.tf.common.framework.documentloader.DocumentInfo;
import com.tf.common.framework.documentloader.DocumentLoader;
import com.tf.common.framework.documentloader.LoadResult;
import com.tf.common.framework.documentloader.OnDocumentLoadListener;
import com.tf.drawing.IShape;
import com.tf.drawing.ShapeRange;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.Slide;
import com.tf.thinkdroid.show.common.view.PreviewSlideView;
import com.tf.thinkdroid.show.doc.DocumentAccessor;
import com.tf.thinkdroid.show.event.DocumentChangeEvent;
import com.tf.thinkdroid.show.event.DocumentChangeListener;
import com.tf.thinkdroid.show.event.StateChangeEvent;
import com.tf.thinkdroid.show.event.StateChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The viewer's state of the open presentation (what the code also reaches as its document state
 * and document context): the load (its session, with the loader and the accessor of the loaded
 * document), the slide in view, the selection of shapes and comments, and the listeners of all
 * of these.
 */
public final class ShowDocContext {

	/** The load of the presentation: its loader, and the accessor once it is loaded. */
	public final class Session {
		/**
		 * Null before the load completes and again after an unload; most readers check for this.
		 */
		public DocumentAccessor accessor;
		public final Loader loader = new Loader();

		/** Hears the changes of shapes and comments as the document changes do. */
		public void registerShapeAnimationListener(DocumentChangeListener listener) {
			// Adds to the same list that refreshSlide notifies, so these listeners also hear
			// redraw requests.
			changeListeners.add(listener);
		}
	}

	/**
	 * The screen's loader: the importer reads the file into a ShowDoc; once it is read, the
	 * accessor is made, the screen's state listeners are handed to it and the load goes through
	 * its states (1 started, 2 slide size known, 3 document ready, 4 action bar ready, 5 loaded), or to -1
	 * when it could not be read.
	 */
	public final class Loader implements DocumentLoader, OnDocumentLoadListener {
		/** Why the load failed, null when it did not. */
		public Throwable error;
		/** Runs the states on the screen's thread; set by the screen. */
		public ShowActivity activity;

		@Override
		public List<OnDocumentLoadListener> getLoaders() {
			// This loader is the only load listener it reports.
			return Collections.<OnDocumentLoadListener>singletonList(this);
		}

		@Override
		public void onDocumentLoaded(DocumentHandle handle) {
			// The accessor is built on the caller's thread; everything that touches the screen is
			// posted.
			final DocumentAccessor accessor = new DocumentAccessor((ShowDoc) handle);
			final ShowActivity screen = activity;
			screen.postToUiThread(new Runnable() {
				@Override
				public void run() {
					// The screen may have moved on to another document state before this runs. A
					// stale load is then dropped, and its accessor never becomes the session's.
					if (screen.getDocumentState() != ShowDocContext.this) {
						return;
					}
					session.accessor = accessor;
					// Listeners are added before the first setState, so they hear every state from
					// 1 onward.
					for (StateChangeListener<Integer> l : stateListeners) {
						accessor.addStateListener(l);
					}
					// Set before the states are announced, so a listener sees the document as
					// complete.
					complete = true;
					accessor.setState(1);
					// The bitmap storage is set up before state 2 is announced.
					SlideBitmapStorage.initBitmapStorage(screen);
					accessor.setState(2);
					accessor.setState(3);
					// The force flag makes the listeners hear this move even when slide 0 is
					// already the one in view.
					moveToSlide(0, false, false, false, true);
					// The page manager's slides are refreshed before states 4 and 5 are announced.
					screen.getPageManager().refreshSlides();
					accessor.setState(4);
					accessor.setState(5);
					screen.onAfterLoad();
				}
			});
		}

		/** The read failed: the accessor of the unread document goes to the error state (-1), which tells why. */
		public void onDocumentFailed(LoadResult result) {
			// Recorded on the caller's thread, so it is set before any listener hears the state
			// -1.
			error = result.error;
			final DocumentAccessor accessor = new DocumentAccessor((ShowDoc) result.document);
			activity.postToUiThread(new Runnable() {
				@Override
				public void run() {
					session.accessor = accessor;
					for (StateChangeListener<Integer> l : stateListeners) {
						accessor.addStateListener(l);
					}
					accessor.setState(-1);
				}
			});
		}

		@Override
		public void onDocumentUnloaded(DocumentHandle handle) {
			// After this, getCurrentSlide, getFilePath and getFileName return null.
			session.accessor = null;
		}

		@Override
		public DocumentHandle createDocument() {
			return new ShowDoc();
		}

		@Override
		public int getFilterType(String filePath, RoBinary data, BinarySource source) {
			return ShowDocumentImporter.typeOf(filePath);
		}

		@Override
		public LoadResult loadDocument(DocumentHandle handle, String filePath, int type) {
			// This loader reads nothing itself and always returns a failed result with code 1006.
			return new LoadResult(false, handle, type, 1006, null);
		}

		@Override
		public LoadResult createLoadResult(DocumentHandle handle, int code) {
			return new LoadResult(true, handle, code, 0, null);
		}

		@Override
		public DocumentInfo prepareTextImport(RoBinary data, int type) {
			return null;
		}

		@Override
		public List<Object> getExtras() {
			return null;
		}

		@Override
		public int getResultCode() {
			// The importer's wrapping loader falls back to the same 304 when it has no screen
			// loader.
			return 304;
		}

		@Override
		public String transformPath(String oldPath) {
			return oldPath;
		}
	}

	private final Session session = new Session();

	/** The position of the slide in view. */
	public int currentIndex = -1;
	public boolean commentVisible = true;
	public boolean showHiddenSlides = true;
	/** Whether the whole document is read. */
	public boolean complete;
	/** The preferences of the slide lists (ShowPreferences' values), null for the defaults. */
	public Object viewSettings;
	public final HashMap<Integer, Slide> slideCache = new HashMap<Integer, Slide>();
	public final HashMap<Long, IShape> shapeCache = new HashMap<Long, IShape>();

	/** Hear the load's states. */
	public final List<StateChangeListener<Integer>> stateListeners = new CopyOnWriteArrayList<StateChangeListener<Integer>>();
	/** Hear the document's changes. */
	public final List<DocumentChangeListener> changeListeners = new CopyOnWriteArrayList<DocumentChangeListener>();
	/** Hear the slide in view change (old and new position). */
	private final List<StateChangeListener<Integer>> slideListeners = new CopyOnWriteArrayList<StateChangeListener<Integer>>();
	/**
	 * Kept free of duplicates by registerSlideView and updated in registration order.
	 */
	private final List<PreviewSlideView> slideViews = new ArrayList<PreviewSlideView>();

	/**
	 * The ids of the selected shapes. They are resolved against the slide in view and cleared on
	 * every slide change.
	 */
	private final ArrayList<Long> selection = new ArrayList<Long>();
	private long selectedComment;
	private boolean modified;

	public Session getSession() {
		return session;
	}

	public void addListener(StateChangeListener<Integer> listener) {
		slideListeners.add(listener);
	}

	public void registerSlideView(PreviewSlideView view) {
		if (!slideViews.contains(view)) {
			slideViews.add(view);
		}
	}

	private DocumentContext context() {
		// Null until there is an accessor with a document.
		return session.accessor == null || session.accessor.showDoc == null ? null
			: DocumentContext.get(session.accessor.showDoc);
	}

	public String getFilePath() {
		DocumentContext c = context();
		return c == null ? null : c.getFilePath();
	}

	public String getFileName() {
		DocumentContext c = context();
		return c == null ? null : c.getFileName();
	}

	public boolean isModified() {
		return modified;
	}

	public Slide getCurrentSlide() {
		return session.accessor == null ? null : session.accessor.getSlide(currentIndex);
	}

	public Slide getSelectedSlide() {
		return getCurrentSlide();
	}

	/**
	 * @param forward true to look from the position on, false to look back from it
	 * @return the position of the first visible slide found, the slide count (forward) or -1
	 *         (backward) for none
	 */
	public int findVisibleSlide(int position, boolean forward) {
		DocumentAccessor doc = session.accessor;
		int count = doc == null ? 0 : doc.getSlideCount();
		// For example, with 5 slides and hidden slides skipped, a forward search from 3 returns 4
		// when slide 3 is hidden and slide 4 is not. If both are hidden it returns 5. A backward
		// search from -1 returns -1 without any lookup.
		for (int i = position; forward ? i < count : i >= 0; i += forward ? 1 : -1) {
			Slide slide = doc.getSlide(i);
			if (slide != null && (showHiddenSlides || slide.isVisible())) {
				return i;
			}
		}
		return forward ? count : -1;
	}

	/**
	 * Shows another slide: the listeners hear the old and the new position, whether the change
	 * is shown with a transition and whether it goes forward.
	 */
	public void moveToSlide(int position, boolean transition, boolean horizontal, boolean selectFirst, boolean force) {
		DocumentAccessor doc = session.accessor;
		// Positions outside 0 to count-1 are ignored, and so is every call while nothing is
		// loaded.
		if (doc == null || position < 0 || position >= doc.getSlideCount()) {
			return;
		}
		int old = currentIndex;
		if (old == position && !force) {
			return;
		}
		currentIndex = position;
		selection.clear();
		// The last flag is true when the move goes forward or is horizontal. Going from 2 to 5
		// gives true, and the first move from -1 always gives true.
		StateChangeEvent<Integer> event = new StateChangeEvent<Integer>(this, Integer.valueOf(old),
			Integer.valueOf(position), transition, horizontal || position > old);
		// The listeners are told before the slide views take the new position.
		for (StateChangeListener<Integer> l : slideListeners) {
			l.onStateChanged(event);
		}
		for (PreviewSlideView view : slideViews) {
			view.setCurrentIndex(position);
		}
	}

	public void setCurrentSlide(int position) {
		moveToSlide(position, false, false, false, false);
	}

	/**
	 * Puts the slide in view on a slide that can be shown: a hidden one (while hidden slides are
	 * skipped) gives way to the next visible one, else the last.
	 */
	public void refreshCurrentIndex() {
		DocumentAccessor doc = session.accessor;
		if (doc == null || doc.getSlideCount() == 0) {
			return;
		}
		// A currentIndex of -1 starts the search at 0. For example, with 4 slides and the last one
		// hidden, the forward search returns 4, the count, so the backward search from 3 picks 2.
		int position = findVisibleSlide(Math.max(0, currentIndex), true);
		if (position >= doc.getSlideCount()) {
			position = findVisibleSlide(doc.getSlideCount() - 1, false);
		}
		// A result of -1 means that no slide can be shown, and the position is left as it is.
		if (position >= 0 && position != currentIndex) {
			moveToSlide(position, false, false, false, false);
		}
	}

	/** Goes back one visible slide, if there is one. */
	public void moveBackward() {
		// From slide 0 this searches from -1, finds nothing, and does not move.
		int previous = findVisibleSlide(currentIndex - 1, false);
		if (previous >= 0) {
			// Unlike setCurrentSlide, this move asks for a transition.
			moveToSlide(previous, true, false, false, false);
		}
	}

	/** Tells the listeners that a slide (the one in view when null) is to be drawn again. */
	public void refreshSlide(Slide slide, boolean all) {
		Slide target = slide != null ? slide : getCurrentSlide();
		if (target == null) {
			return;
		}
		// The event carries kind 6 and the target slide to every change listener, including those
		// added through the Session.
		DocumentChangeEvent event = new DocumentChangeEvent(this, 6, target, null, null);
		for (DocumentChangeListener l : changeListeners) {
			l.onDocumentChanged(event);
		}
	}

	/** @return the selected shapes of the slide in view */
	public ShapeRange getSelection() {
		ShapeRange range = new ShapeRange();
		Slide slide = getCurrentSlide();
		if (slide != null) {
			for (Long id : selection) {
				// Ids that are not on the slide in view are skipped, and each call builds a new
				// range.
				IShape shape = slide.getShapeById(id.longValue());
				if (shape != null) {
					range.shapes.add(shape);
				}
			}
		}
		return range;
	}

	/** Selects shapes of the slide in view by id (null or empty for none). */
	public void setSelection(List<Long> shapeIds, boolean notify) {
		selection.clear();
		if (shapeIds != null) {
			// The ids are copied, so later changes to the caller's list do not reach the
			// selection.
			selection.addAll(shapeIds);
		}
	}

	public void setSelectedComment(long commentId, boolean notify) {
		selectedComment = commentId;
	}
}
