/*
 * Lays the thumb out from the last numbers given to update on every draw and every touch, so
 * update must run first for either to use the view's current state. The thumb's height is the
 * visible share of the content, but never below barHeight. Its top moves along the free track in
 * proportion to scrollY, and a drag inverts that mapping into a scrollTo. Nothing is drawn and no
 * touch is taken while the content fits the view.
 */
package com.tf.thinkdroid.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A scroll thumb that can be dragged, drawn at the side of a view whose content is taller than
 * it (the left side for right-to-left layouts). The view tells it its extent and offset through
 * {@link #update}; dragging the thumb scrolls the view with {@link View#scrollTo}.
 */
public class FastScroller {
	private static final int THUMB_WIDTH_DP = 8;
	private static final int THUMB_MIN_HEIGHT_DP = 48;

	private final View view;
	/**
	 * True for right-to-left layouts, which put the thumb at the left edge.
	 */
	private final boolean leftSide;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** The thumb's place in the view. */
	public final RectF thumb = new RectF();
	/** The thumb's width and smallest height, in pixels. */
	public final int barWidth;
	public final int barHeight;
	private final float density;
	private int viewHeight;
	private int contentHeight;
	/**
	 * Kept so that a drag changes only the vertical offset.
	 */
	private int scrollX;
	private int scrollY;
	private boolean dragging;
	/**
	 * The distance from the thumb's top to the finger at touch-down, so the thumb doesn't jump to
	 * put its top under the finger.
	 */
	private float dragOffset;

	public FastScroller(Context context, View view, boolean rtl) {
		this.view = view;
		this.leftSide = rtl;
		this.density = context.getResources().getDisplayMetrics().density;
		// Half-transparent grey: alpha 160 of 255.
		paint.setColor(Color.argb(160, 80, 80, 80));
		// From dp to pixels: at density 2, the thumb is 16 px wide and at least 96 px high.
		this.barWidth = Math.round(THUMB_WIDTH_DP * density);
		this.barHeight = Math.round(THUMB_MIN_HEIGHT_DP * density);
	}

	/** The view's height, its content's height and the content's offsets. */
	public void update(int viewHeight, int contentHeight, int scrollX, int scrollY) {
		this.viewHeight = viewHeight;
		this.contentHeight = contentHeight;
		this.scrollX = scrollX;
		this.scrollY = scrollY;
	}

	private boolean isScrollable() {
		// This also keeps the divisions in layoutThumb safe, since contentHeight and contentHeight
		// minus viewHeight are then both above 0.
		return viewHeight > 0 && contentHeight > viewHeight;
	}

	private void layoutThumb() {
		float width = barWidth;
		// Example: view 1000 and content 4000 give 1000 × 1000 / 4000 = 250, above the 96 px
		// minimum. For content of 100000, the result 10 is raised to 96.
		float height = Math.max(barHeight, viewHeight * (float) viewHeight / contentHeight);
		// For the same numbers at scrollY 1500, the top is (1000 - 250) × 1500 / 3000 = 375.
		// scrollY 0 puts it at the top, and scrollY 3000 at 750, the bottom.
		float top = (viewHeight - height) * scrollY / (float) (contentHeight - viewHeight);
		float left = leftSide ? 0 : view.getWidth() - width;
		thumb.set(left, top, left + width, top + height);
	}

	public void drawScroller(Canvas canvas) {
		if (!isScrollable()) {
			return;
		}
		layoutThumb();
		canvas.drawRect(thumb, paint);
	}

	/** Returns true when the event drags the thumb (the view then scrolls). */
	public boolean handleTouch(MotionEvent event) {
		if (!isScrollable()) {
			dragging = false;
			return false;
		}
		// Laid out before the hit test, so the touch is checked against where the thumb is now.
		layoutThumb();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (thumb.contains(event.getX(), event.getY())) {
					dragging = true;
					dragOffset = event.getY() - thumb.top;
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					float range = viewHeight - thumb.height();
					// The thumb's wanted top is clamped to the free track, 0 to range.
					float top = Math.max(0, Math.min(range, event.getY() - dragOffset));
					// The inverse of layoutThumb: with range 750, a top of 375 scrolls to 375 /
					// 750 × 3000 = 1500.
					view.scrollTo(scrollX, (int) (top / range * (contentHeight - viewHeight)));
					view.invalidate();
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					return true;
				}
				return false;
			default:
				// While a drag is on, every other action is taken too, so the view doesn't react
				// to it.
				return dragging;
		}
	}
}
