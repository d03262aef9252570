package com.tf.thinkdroid.show.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The scroll container of the slide on screen: its child (the slide at its zoom) may be larger than
 * the container both ways and is scrolled by offsets the zoom and touch handlers set; the offsets
 * stay within the child. A listener hears when the container's size changes.
 */
public class ShowScrollView extends FrameLayout {

	/** Hears that the container's size changed. */
	public interface OnSizeChangeListener {
		void onSizeChanged();
	}

	/** Whether the container scrolls by itself; the viewer's touch handler scrolls it otherwise. */
	public boolean scrollable = true;
	private OnSizeChangeListener sizeChangeListener;

	public ShowScrollView(Context context) {
		super(context);
	}

	public ShowScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSizeChangeListener(OnSizeChangeListener listener) {
		this.sizeChangeListener = listener;
	}

	/** The child takes the size it asks for, unbounded by the container. */
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(unspecified, unspecified);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeChangeListener != null) {
			sizeChangeListener.onSizeChanged();
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		View child = getChildAt(0);
		if (child == null) {
			super.scrollTo(0, 0);
			return;
		}
		super.scrollTo(clamp(x, getWidth() - getPaddingLeft() - getPaddingRight(), child.getWidth()),
			clamp(y, getHeight() - getPaddingTop() - getPaddingBottom(), child.getHeight()));
	}

	/**
	 * Scrolls to an offset for content of the given size (the size the child is about to take), kept
	 * within that content.
	 */
	public void setScroll(int left, int top, int contentWidth, int contentHeight) {
		super.scrollTo(clamp(left, getWidth() - getPaddingLeft() - getPaddingRight(), contentWidth),
			clamp(top, getHeight() - getPaddingTop() - getPaddingBottom(), contentHeight));
	}

	private static int clamp(int offset, int viewSize, int contentSize) {
		if (contentSize <= viewSize || offset < 0) {
			return 0;
		}
		return Math.min(offset, contentSize - viewSize);
	}
}
