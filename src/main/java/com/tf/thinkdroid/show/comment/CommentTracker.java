/*
 * Tracks the comment button the user touched on a slide and drives the comment popup. When the
 * target ShowComment changes, its bounds are recomputed from the slide view's zoom, the old popup
 * is hidden, and one is shown for the new comment. onDown and onUp run a two-state press: a press
 * inside the current target's button sets state 1, and releasing it shows the popup if it is
 * hidden. Any other press hit-tests for a new target. setUiManager must be called before targets
 * change or update runs, because uiManager is used without a null check.
 */
package com.tf.thinkdroid.show.comment;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;

import com.tf.show.doc.ShowComment;
import com.tf.thinkdroid.common.widget.track.Track;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.widget.MultiTrackerView;
import com.tf.thinkdroid.show.widget.SlideView;

public final class CommentTracker extends Track implements MultiTrackerView.TouchFilter {
	/**
	 * Equals bounds while state is 1 and is empty while state is 0; setState keeps it in step.
	 */
	protected final RectF selectionRect;

	protected ShowActivity activity;
	protected CommentHitTester hitTester;
	protected CommentUIManager uiManager;

	/**
	 * 0 means idle; 1 means the current press started inside the target's button.
	 */
	protected int state;

	private final RectF bounds;

	@Override
	protected final void onTargetChanged(Object oldObject, Object newObject) {
		ShowComment oldComment = (ShowComment) oldObject;
		ShowComment newComment = (ShowComment) newObject;

		super.onTargetChanged(oldComment, newComment);
		// Bounds are refreshed before show, because show positions the popup from them.
		this.updateAnchorBounds(newComment);

		// Hiding first is required: show returns early while a popup is shown, so switching
		// comments would otherwise keep the old popup.
		this.uiManager.hide();
		if (newComment != null) {
			this.uiManager.show(this.bounds, newComment);
		}
	}

	public CommentTracker(ShowActivity activity, CommentHitTester hitTester) {
		super(activity);
		this.activity = activity;
		this.hitTester = hitTester;
		this.bounds = new RectF();
		this.selectionRect = new RectF();
	}

	public final void setUiManager(CommentUIManager uiManager) {
		this.uiManager = uiManager;
	}

	@Override
	public final void draw(Canvas canvas) {
		ShowComment comment = (ShowComment) this.target;
		if (comment == null) {
			return;
		}

		// save/restore brackets the painter call; an exception from the painter is printed, and
		// restore still runs.
		canvas.save();
		try {
			RectF boundsF = this.bounds;
			this.hitTester.slideView.getCommentPainter().drawButton(canvas, comment, boundsF);
		} catch (Exception e) {
			e.printStackTrace();
		}
		canvas.restore();
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		// The click sound plays on every down, even when gestures are disabled.
		int slideIndex = this.activity.getDocumentState().currentIndex;
		SlideView slideAt = this.activity.getSlideView(slideIndex);
		slideAt.playSoundEffect(SoundEffectConstants.CLICK);

		if (this.activity.isGestureEnabled()) {
			int state;

			ShowComment comment = (ShowComment) this.target;
			// The touch point is compared with bounds, which are in the same pixel space
			// CommentBounds produced for the button.
			if (comment != null && this.bounds.contains(e.getX(), e.getY())) {
				state = 1;
			} else {
				state = 0;
			}

			// Only a press outside the current button re-targets; a miss passes null to setTarget.
			if (state == 0) {
				comment = this.hitTester.hitTest(e.getX(), e.getY());
				setTarget(comment);
			}

			this.setState(state);
			// The down is consumed only when a comment is targeted afterwards.
			return this.target != null;
		}
		return false;
	}

	@Override
	public final boolean onUp(MotionEvent e) {
		// Reopens the popup only when the press began on the current target's button and the popup
		// is not already up.
		if (this.state == 1 && !this.uiManager.shown) {
			this.uiManager.show(this.bounds, (ShowComment) this.target);
		}
		this.setState(0);
		return true;
	}

	private void setState(int state) {
		if (state != this.state) {
			if (state == 0) {
				selectionRect.setEmpty();
			} else if (state == 1) {
				selectionRect.set(bounds);
			}
			this.state = state;
		}
	}

	private void setBounds(float left, float top, float right, float bottom) {
		// Clamps inverted edges to a zero-sized rect. For example, left 10 and right 5 give right
		// 10.
		float newRight = (left > right) ? left : right;
		float newBottom = (top > bottom) ? top : bottom;
		bounds.set(left, top, newRight, newBottom);
		invalidateSelf();
	}

	@Override
	public final void update() {
		super.update();
		updateAnchorBounds((ShowComment) target);
		CommentUIManager uiManager = this.uiManager;
		RectF anchorBounds = bounds;
		// Repositioning is posted to run later; the copy keeps a later bounds update from changing
		// the rect the runnable uses.
		if (uiManager.shown) {
			// reposition the visible popup using a copy of the current bounds
			RectF anchorCopy = new RectF(anchorBounds);
			uiManager.commentView.post(new CommentPositionUpdater(uiManager, anchorCopy));
		}
	}

	private void updateAnchorBounds(ShowComment comment) {
		RectF newBounds = null;
		if (comment != null) {
			// Zoom is read from the hit tester's slide view, so bounds follow its current scale.
			float zoom = hitTester.slideView.zoom;
			newBounds = CommentBounds.computeBounds(comment, null, zoom);
		}

		if (newBounds == null) {
			// With no target, the button area collapses to an empty rect at the origin.
			setBounds(0, 0, 0, 0);

		} else {
			setBounds(newBounds.left, newBounds.top, newBounds.right, newBounds.bottom);
		}

	}

	@Override
	public final void reset() {
		super.reset();
		setState(0);
	}

	@Override public final void setAlpha(int alpha) {
	}

	@Override public final void setColorFilter(ColorFilter cf) {
	}

	@Override public final int getOpacity() {
		return 0;
	}

	/**
	 * Claims the touch only when a comment lies under the point.
	 */
	@Override public final boolean accepts(MotionEvent e) {
		ShowComment comment = hitTester.hitTest(e.getX(), e.getY());
		return comment != null;
	}

	@Override public final boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override public final boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override public final boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override public final boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
