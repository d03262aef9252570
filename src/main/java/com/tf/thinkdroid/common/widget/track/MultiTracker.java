/*
 * Tracks one drawing object through either a Tracker.Adapter or the flow Adapter; each constructor
 * sets exactly one of the two, and every lookup goes to the one that is non-null. Taps, long
 * presses and selectAt hit-test a point and pass the result to select. select copies the object's
 * bounds and rotation into trackBounds and rotation, then updates the target, which notifies the
 * listener. onSlideTouch drags the selected object when mode is non-zero and uses mode as a pixel
 * threshold. The draw and colour methods do nothing, so this class paints nothing itself.
 */
package com.tf.thinkdroid.common.widget.track;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A drawing tracker that picks the object under a tap (through its adapter) and frames it.
 * Mode 0 only selects; other modes also let the framed object be dragged.
 */
public class MultiTracker extends DrawingTracker {

	/** What a tracker of several views' objects (the flow of slides) knows of them. */
	public interface Adapter {
		RectF getBounds(Object object);

		float getRotation(Object object);

		boolean isSelectable(Object object);

		Object hitTest(float x, float y);

		void drag(Object object, float dx, float dy);
	}

	protected final Context trackerContext;
	protected final Tracker.Adapter adapter;
	private final Adapter flowAdapter;
	/** 0 selects only; otherwise the drag threshold in pixels. */
	public int mode;
	private float lastX;
	private float lastY;

	public MultiTracker(Context context, Tracker.Adapter adapter, int trackingMode) {
		this.trackerContext = context;
		this.adapter = adapter;
		// Single-object views: flowAdapter stays null, so isSelectable is never asked and drags go
		// to onMove.
		this.flowAdapter = null;
		this.mode = trackingMode;
	}

	public MultiTracker(Context context, Adapter adapter) {
		this.trackerContext = context;
		this.adapter = null;
		this.flowAdapter = adapter;
		// Flow views start in mode 0, which only selects.
		this.mode = 0;
	}

	private RectF boundsOf(Object object) {
		return adapter != null ? adapter.getBounds(object) : flowAdapter.getBounds(object);
	}

	private float rotationOf(Object object) {
		return adapter != null ? adapter.getRotation(object) : flowAdapter.getRotation(object);
	}

	protected Object hitTest(float x, float y) {
		return adapter != null ? adapter.hitTest(x, y) : flowAdapter.hitTest(x, y);
	}

	@Override
	public void select(Object object) {
		// Only the flow adapter can refuse a selection, and a refused object is handled like a tap
		// on nothing.
		if (object != null && flowAdapter != null && !flowAdapter.isSelectable(object)) {
			object = null;
		}
		// trackedObject and the frame are set before setTarget, so a listener called from there
		// already sees the new bounds and rotation.
		trackedObject = object;
		frame(object);
		setTarget(object);
	}

	private void frame(Object object) {
		if (object == null) {
			// With nothing selected, the frame collapses to an empty rect with rotation 0.
			trackBounds.setEmpty();
			rotation = 0;
		} else {
			RectF r = boundsOf(object);
			// A null bounds keeps the previous rect, while the rotation is still updated.
			if (r != null) {
				trackBounds.set(r);
			}
			rotation = rotationOf(object);
		}
	}

	@Override
	public void refresh(Object object) {
		// Only the selected object is framed again; any other object, or null, just causes a
		// redraw.
		if (object != null && object == trackedObject) {
			frame(object);
		}
		invalidateSelf();
	}

	@Override
	public void clear() {
		select(null);
	}

	@Override
	public void draw(android.graphics.Canvas canvas) {
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Selects the object at a point of the view, or nothing. */
	public void selectAt(float x, float y) {
		select(hitTest(x, y));
	}

	/** A touch of the view: a drag of the framed object in the modes that move it. */
	public boolean onSlideTouch(MotionEvent e) {
		// In mode 0 or with no selection, the gesture is left to other handlers.
		if (mode == 0 || trackedObject == null) {
			return false;
		}
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = e.getX();
			lastY = e.getY();
			// The drag is claimed only when the press lands inside the frame, but the point is
			// recorded either way.
			return trackBounds.contains(lastX, lastY);
		case MotionEvent.ACTION_MOVE:
			float dx = e.getX() - lastX;
			float dy = e.getY() - lastY;
			// Example: in mode 10 a move of 6 by 4 pixels is claimed but not applied; lastX and
			// lastY stay where they are, so small moves add up until one axis reaches 10, and then
			// the whole delta is applied at once.
			if (Math.abs(dx) < mode && Math.abs(dy) < mode) {
				return true;
			}
			lastX = e.getX();
			lastY = e.getY();
			// The single-object adapter receives the new touch point, while the flow adapter
			// receives the delta since the last applied move.
			if (adapter != null) {
				adapter.onMove(trackedObject, lastX, lastY);
			} else {
				flowAdapter.drag(trackedObject, dx, dy);
			}
			// Reframes from the bounds the adapter now reports, so the frame follows the drag.
			refresh(trackedObject);
			return true;
		default:
			return false;
		}
	}

	public boolean onTouchEvent2(MotionEvent e) {
		return false;
	}

	public boolean onDown(MotionEvent e) {
		return true;
	}

	public boolean onUp(MotionEvent e) {
		return false;
	}

	/** A tap selects the object under it, or nothing. */
	public boolean onSingleTapUp(MotionEvent e) {
		select(hitTest(e.getX(), e.getY()));
		// Returns true only when the tap selected something; a tap on empty space clears the
		// selection.
		return trackedObject != null;
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
		// Selects the same way as a tap but reports no result.
		select(hitTest(e.getX(), e.getY()));
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return false;
	}

	public boolean onScale(ScaleGestureDetector detector) {
		return false;
	}

	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	public boolean accepts(MotionEvent e) {
		return true;
	}
}
