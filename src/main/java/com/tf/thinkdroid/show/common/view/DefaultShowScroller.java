package com.tf.thinkdroid.show.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.tf.thinkdroid.common.widget.FastScroller;
import com.tf.thinkdroid.common.widget.event.ScrollEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The show viewer's scroll container: its first child scrolls both ways under a drag and flings
 * on. A subclass says when it may scroll and how far ({@link #canScroll},
 * {@link #clampScrollOffset}); the child it scrolls hears when a scroll starts and stops and where
 * it is ({@link ScrollerCallback}), the scroll listeners hear every move, the fling listeners a
 * fling's start and end, and an optional fast scroller thumb follows the scroll.
 */
public abstract class DefaultShowScroller extends FrameLayout {

	/** The scrolled view's side of the scroll. */
	public interface ScrollerCallback {
		void onScrollStarted();

		void onScrollStopped(int scrollX, int scrollY);

		/** The scroll offset along the scrolled axis. */
		void setScrollPosition(int scrollPosition);
	}

	/** Hears a fling start and end (at the given positions, -1 when unknown). */
	public interface FlingListener {
		void onFlingStart();

		void onFlingEnd(int scrollX, int scrollY);
	}

	/** {@link #currentMode}: at rest. */
	protected static final int MODE_REST = 0;
	/** {@link #currentMode}: following a drag. */
	protected static final int MODE_DRAG = 1;
	/** {@link #currentMode}: flinging. */
	protected static final int MODE_FLING = 2;

	protected Scroller scroller;
	protected int currentMode = MODE_REST;
	/** Whether the content has been laid out for scrolling. */
	protected boolean ready;
	/** Whether focus still has to move into the view a fling ends on. */
	protected boolean focusPending;
	public FastScroller fastScroller;
	protected final List<ScrollEventListener> scrollEventListeners = new ArrayList<ScrollEventListener>();
	protected List<FlingListener> listeners;
	protected ScrollerCallback scrollerCallback;

	private VelocityTracker velocityTracker;
	private float lastX;
	private float lastY;
	private int touchSlop;
	private int minimumVelocity;
	private int maximumVelocity;
	private boolean thumbDragging;

	public DefaultShowScroller(Context context) {
		super(context);
		initialize();
	}

	public DefaultShowScroller(Context context, AttributeSet attributes) {
		super(context, attributes);
		initialize();
	}

	public DefaultShowScroller(Context context, AttributeSet attributes, int defStyle) {
		super(context, attributes, defStyle);
		initialize();
	}

	/** Makes the scroller; subclasses add their own set-up after this. */
	protected void initialize() {
		scroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		setFocusable(true);
		setWillNotDraw(false);
	}

	/** @return whether a touch may scroll the content now */
	protected abstract boolean canScroll();

	/** @return a scroll offset kept within the content of the given size in a view of the given size */
	protected abstract int clampScrollOffset(int prevScrollPos, int viewSize, int contentSize);

	public Scroller getScroller() {
		return scroller;
	}

	public boolean supportsZoom() {
		return false;
	}

	/** Whether the scroll comes from the keys (the view then scrolls by pages). */
	public boolean scrollByKey;

	public void setScrollByKey(boolean scrollByKey) {
		this.scrollByKey = scrollByKey;
	}

	public void setScrollerCallback(ScrollerCallback callback) {
		this.scrollerCallback = callback;
	}

	public void setScrollEventListener(ScrollEventListener listener) {
		if (!scrollEventListeners.contains(listener)) {
			scrollEventListeners.add(listener);
		}
	}


	/** Shows a thumb at the side that follows the scroll and can be dragged. */
	public void setFastScrollEnabled(boolean enabled) {
		fastScroller = enabled ? new FastScroller(getContext(), this, false) : null;
	}

	private int contentWidth() {
		View child = getChildAt(0);
		return child == null ? 0 : child.getWidth();
	}

	private int contentHeight() {
		View child = getChildAt(0);
		return child == null ? 0 : child.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!canScroll()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			return !scroller.isFinished();
		case MotionEvent.ACTION_MOVE:
			return Math.abs(event.getX() - lastX) > touchSlop || Math.abs(event.getY() - lastY) > touchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (fastScroller != null && (thumbDragging || event.getActionMasked() == MotionEvent.ACTION_DOWN)) {
			thumbDragging = fastScroller.handleTouch(event);
			if (thumbDragging) {
				return true;
			}
		}
		if (!canScroll()) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = event.getX();
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE: {
			float x = event.getX();
			float y = event.getY();
			int dx = (int) (lastX - x);
			int dy = (int) (lastY - y);
			if (currentMode != MODE_DRAG) {
				if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
					return true;
				}
				currentMode = MODE_DRAG;
				if (scrollerCallback != null) {
					scrollerCallback.onScrollStarted();
				}
			}
			lastX = x;
			lastY = y;
			scrollBy(dx, dy);
			return true;
		}
		case MotionEvent.ACTION_UP: {
			velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
			int vx = (int) velocityTracker.getXVelocity();
			int vy = (int) velocityTracker.getYVelocity();
			releaseVelocityTracker();
			if (currentMode == MODE_DRAG && (Math.abs(vx) > minimumVelocity || Math.abs(vy) > minimumVelocity)) {
				fling(-vx, -vy);
			} else {
				endScroll();
			}
			return true;
		}
		case MotionEvent.ACTION_CANCEL:
			releaseVelocityTracker();
			endScroll();
			return true;
		default:
			return true;
		}
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void endScroll() {
		boolean moved = currentMode != MODE_REST;
		currentMode = MODE_REST;
		if (moved && scrollerCallback != null) {
			scrollerCallback.onScrollStopped(getScrollX(), getScrollY());
		}
	}

	/** Flings the content on from where it is, at the given speed in pixels a second. */
	public void fling(int velocityX, int velocityY) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, Math.max(0, contentWidth() - width), 0,
			Math.max(0, contentHeight() - height));
		currentMode = MODE_FLING;
		if (listeners != null) {
			for (int i = 0, size = listeners.size(); i < size; i++) {
				listeners.get(i).onFlingStart();
			}
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			if (x != getScrollX() || y != getScrollY()) {
				scrollTo(x, y);
			}
			postInvalidate();
		} else if (currentMode == MODE_FLING) {
			if (listeners != null) {
				for (int i = 0, size = listeners.size(); i < size; i++) {
					listeners.get(i).onFlingEnd(getScrollX(), getScrollY());
				}
			}
			endScroll();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollerCallback != null) {
			scrollerCallback.setScrollPosition(contentWidth() > getWidth() && contentHeight() <= getHeight() ? l : t);
		}
		for (ScrollEventListener listener : scrollEventListeners) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (fastScroller != null) {
			canvas.save();
			canvas.translate(getScrollX(), getScrollY());
			fastScroller.drawScroller(canvas);
			canvas.restore();
		}
	}

	/**
	 * @return the focusable child nearest the edge the content moves to that lies in the view's
	 *         height from top, the preferred one when it does; null for none
	 */
	protected View findFocusableViewInBounds(boolean topFocus, int top, View preferredFocusable) {
		int bottom = top + getHeight();
		if (preferredFocusable != null && preferredFocusable != this) {
			Rect rect = new Rect();
			preferredFocusable.getDrawingRect(rect);
			offsetDescendantRectToMyCoords(preferredFocusable, rect);
			if (rect.top < bottom && rect.bottom > top) {
				return preferredFocusable;
			}
		}
		ArrayList<View> focusables = getFocusables(View.FOCUS_FORWARD);
		View found = null;
		Rect rect = new Rect();
		for (View view : focusables) {
			if (view == this) {
				continue;
			}
			view.getDrawingRect(rect);
			offsetDescendantRectToMyCoords(view, rect);
			if (rect.top < bottom && rect.bottom > top) {
				if (found == null) {
					found = view;
				} else {
					Rect best = new Rect();
					found.getDrawingRect(best);
					offsetDescendantRectToMyCoords(found, best);
					if (topFocus ? rect.top < best.top : rect.bottom > best.bottom) {
						found = view;
					}
				}
			}
		}
		return found;
	}
}
