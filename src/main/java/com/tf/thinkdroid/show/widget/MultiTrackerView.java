/*
 * Keeps two layers of at most one track item each, draws them from layer 0 up, and routes touches
 * to a single selected item. On each ACTION_DOWN the selection moves to the topmost item that is a
 * TouchFilter and accepts the event. Every event then goes to that item's onSlideTouch (and onUp
 * on release), and through a gesture detector whose callbacks forward to the same item. setTracker
 * also sets the selection, but without telling the change listener.
 */
package com.tf.thinkdroid.show.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.tf.thinkdroid.common.widget.track.ObjectTracker;
import com.tf.thinkdroid.common.widget.track.TrackItem;
import com.tf.thinkdroid.common.widget.track.TrackLayer;
import com.tf.thinkdroid.common.widget.track.Tracker;

/**
 * A view with layers of track items over its content (layer 0 the shape tracker, layer 1 the
 * comment tracker): it draws them and hands its touches to the one that takes them.
 */
public class MultiTrackerView extends View {

	/** A track item that takes touches of the view (those that it accepts). */
	public interface TouchFilter {
		/**
		 * accepts defaults to true, so an item that does not override it takes every touch down,
		 * and items on lower layers then never get one.
		 */
		default boolean accepts(MotionEvent e) { return true; }
		default boolean onDown(MotionEvent e) { return false; }
		default boolean onUp(MotionEvent e) { return false; }
		default boolean onSlideTouch(MotionEvent e) { return false; }
		default boolean onTouchEvent2(MotionEvent e) { return false; }
		default boolean onSingleTapUp(MotionEvent e) { return false; }
		default boolean onSingleTapConfirmed(MotionEvent e) { return false; }
		default boolean onDoubleTap(MotionEvent e) { return false; }
		default boolean onDoubleTapEvent(MotionEvent e) { return false; }
		default void onLongPress(MotionEvent e) { }
		default boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) { return false; }
		default boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) { return false; }
		default boolean onScaleBegin(ScaleGestureDetector d) { return false; }
		default boolean onScale(ScaleGestureDetector d) { return false; }
		default void onScaleEnd(ScaleGestureDetector d) { }
	}

	/** Hears that another layer's item took the touches. */
	public interface TrackerChangeListener {
		/**
		 * Called only when the two items differ; lastTracker is null when nothing was selected
		 * before.
		 */
		void onTrackerChanged(TrackItem<?> currentTracker, TrackItem<?> lastTracker);
	}

	/**
	 * The index is both the layer number and the draw order; the down-touch search runs from the
	 * end, so the last layer draws on top and is asked first.
	 */
	private final TrackLayer[] layers = { new TrackLayer(null), new TrackLayer(null) };
	/** The item that takes the current touches. */
	protected TrackItem<?> selectedTracker;
	/**
	 * Left null, selection changes go unannounced.
	 */
	public TrackerChangeListener trackerListener;
	private final GestureDetector gestures;

	public MultiTrackerView(Context context) {
		super(context);
		// Each callback looks up filter() when it fires, so it reaches the item selected at that
		// moment, and answers false when no touch filter is selected.
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				TouchFilter f = filter();
				return f != null && f.onDown(e);
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				TouchFilter f = filter();
				return f != null && f.onSingleTapUp(e);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				TouchFilter f = filter();
				return f != null && f.onSingleTapConfirmed(e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				TouchFilter f = filter();
				return f != null && f.onDoubleTap(e);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				TouchFilter f = filter();
				if (f != null) {
					f.onLongPress(e);
				}
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				TouchFilter f = filter();
				return f != null && f.onFling(e1, e2, vx, vy);
			}
		});
	}

	private TouchFilter filter() {
		return selectedTracker instanceof TouchFilter ? (TouchFilter) selectedTracker : null;
	}

	/**
	 * Detaches the old item's drawable callback before attaching the new one. Layer 0 always takes
	 * the selection, even with a null item, which drops a selection held by layer 1. Another layer
	 * takes it only when its old item was the selected one, so replacing the selected item selects
	 * the replacement.
	 */
	public final void setTracker(int layer, TrackItem<?> item) {
		TrackItem<?> old = layers[layer].item;
		if (old != null) {
			old.setCallback(null);
		}
		layers[layer].item = item;
		if (item != null) {
			item.setCallback(this);
		}
		if (layer == 0 || selectedTracker == old) {
			selectedTracker = item;
		}
		invalidate();
	}

	/**
	 * Returns null for an index outside 0..1.
	 */
	public final TrackLayer getLayer(int layer) {
		return layer >= 0 && layer < layers.length ? layers[layer] : null;
	}

	/** @return the object tracker of a layer, null for none */
	public final ObjectTracker<?> getTrackerAt(int layer) {
		TrackItem<?> item = layers[layer].item;
		return item instanceof ObjectTracker ? (ObjectTracker<?>) item : null;
	}

	@Override
	protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
		// Track items have this view as their callback (setTracker), and accepting them here lets
		// their invalidation redraw the view.
		return who instanceof TrackItem || super.verifyDrawable(who);
	}

	/** The touches go to another layer's item. */
	protected void onTrackChanged(Tracker<?> tracker) {
		// changeTracker does the switch; an override that does not call through leaves the
		// selection as it was.
		changeTracker(tracker);
	}

	private void changeTracker(TrackItem<?> item) {
		TrackItem<?> last = selectedTracker;
		selectedTracker = item;
		// No notice goes out for a null listener, or when the item was already selected.
		if (trackerListener != null && last != item) {
			trackerListener.onTrackerChanged(item, last);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// The selection changes only on a down, so later events of the gesture keep going to the
		// chosen item even if it would not accept them. If no layer accepts, the previous
		// selection stays.
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// the topmost layer that accepts the touch takes it
			for (int i = layers.length - 1; i >= 0; i--) {
				TrackItem<?> item = layers[i].item;
				if (item instanceof TouchFilter && ((TouchFilter) item).accepts(e)) {
					if (item != selectedTracker) {
						if (item instanceof Tracker) {
							onTrackChanged((Tracker<?>) item);
						} else {
							changeTracker(item);
						}
					}
					break;
				}
			}
		}
		TouchFilter f = filter();
		boolean handled = f != null && f.onSlideTouch(e);
		if (f != null && e.getActionMasked() == MotionEvent.ACTION_UP) {
			handled |= f.onUp(e);
		}
		// The detector is called first and for every event, so it sees the whole stream whatever
		// the filter returned.
		return gestures.onTouchEvent(e) || handled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (TrackLayer layer : layers) {
			layer.draw(canvas);
		}
	}
}
