/*
 * Drives the view's scrolling from an OverScroller one frame at a time. startScroll or
 * syncPosition arms the scroller and records the last position, and run, posted on the view,
 * passes only the change since the previous frame to the view. abort stops the scroller and drops
 * any frame already posted. The active flag gates run, so a frame that is still queued after abort
 * does nothing.
 */
package com.tf.thinkdroid.pdf.app;

import android.widget.OverScroller;

/**
 * Animates the view's scrolling, a move to a target or a fling: posted on the view, each frame it
 * moves the view directly (RenderView.scrollDelta type 2, which toasts the page in view) by what
 * the scroller advanced since the last one, until the scroller finishes.
 */
final class ScrollController implements Runnable {
	final RenderView view;
	final OverScroller scroller;
	/** An animation (a move or a fling) is under way. */
	boolean active;
	boolean flinging;
	int lastX;
	int lastY;

	ScrollController(RenderView view) {
		this.view = view;
		this.scroller = new OverScroller(view.getContext());
	}

	/**
	 * Moves the view by the difference of its position and the target (dx, dy: current minus
	 * target) over the given milliseconds.
	 */
	void startScroll(int dx, int dy, int duration) {
		// Stops any running animation first, so its offsets don't mix with the new one.
		scroller.forceFinished(true);
		lastX = 0;
		lastY = 0;
		// The scroller runs from 0,0 to -dx,-dy, and lastX/lastY start at 0, so the per-frame
		// deltas add up to exactly -dx,-dy. For example, dx 100 moves the view by -100 in total.
		scroller.startScroll(0, 0, -dx, -dy, duration);
		active = true;
		flinging = false;
		view.post(this);
	}

	/** Starts a fling from the view's scroll position: the caller sets it going on scroller. */
	void syncPosition() {
		scroller.forceFinished(true);
		// Deltas for the fling are measured from the view's own scroll position, so the scroller
		// must be started from these same coordinates. Unlike startScroll, this method doesn't
		// post run.
		lastX = view.getRenderState().scrollPos.x;
		lastY = view.getRenderState().scrollPos.y;
		active = true;
		flinging = true;
	}

	void abort() {
		scroller.forceFinished(true);
		active = false;
		flinging = false;
		// Drops a frame that is already queued, so no stale step runs after the abort.
		view.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (!active) {
			return;
		}
		boolean more = scroller.computeScrollOffset();
		int x = scroller.getCurrX(), y = scroller.getCurrY();
		// Only the advance since the previous frame is applied, because scrollDelta moves the view
		// relative to where it is.
		int dx = x - lastX, dy = y - lastY;
		lastX = x;
		lastY = y;
		// While scrollDelta runs, active reads false, so anything checking it during the move sees
		// no animation. Right after, it is set from whether the scroller has more frames.
		active = false;
		if (dx != 0 || dy != 0) {
			view.scrollDelta(dx, dy, 2);
		}
		active = more;
		if (more) {
			view.post(this);
		} else {
			// The last frame clears the fling, tells the view that scrolling ended and redraws.
			flinging = false;
			view.scrollFinished();
			view.invalidate();
		}
	}
}
