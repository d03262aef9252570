/*
 * Draws the slides of the open document one under another, at the scroller's width times scale,
 * each as a bitmap rendered by the activity and cached by slide index. setZoom fixes pageHeight
 * and tells the FlowViewScroller the content size. onScrollChanged records the offset, recomputes
 * the visible range and redraws. drawContent then paints only startIndex to endIndex, shifted up
 * by the offset, and renders again any cached bitmap whose width no longer matches.
 */
package com.tf.thinkdroid.show.common.view.flow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.common.view.FlowViewScroller;
import com.tf.thinkdroid.show.common.view.ZoomableSurfaceView;
import com.tf.thinkdroid.show.doc.DocumentAccessor;
import com.tf.thinkdroid.show.tracker.ViewerTracker;

/**
 * The flow of all slides, one under the other at the width of the page (fit to page), scrolled
 * by its FlowViewScroller. Its scale is the slides' width over the page's width.
 */
public class FlowSlideView extends ZoomableSurfaceView {

	/**
	 * Space below each slide, included in pageHeight.
	 */
	private static final int GAP = 16;

	/** Tracks the shape selected in the flow. */
	public ViewerTracker tracker;
	/** The slide most in view. */
	public int currentIndex;
	/** The page (slide) at the top of the view. */
	public int currentPage;
	/** The first and last slides in view. */
	public int startIndex;
	public int endIndex;
	/** The height of a slide with its gap. */
	public int pageHeight;
	/** The view's size (the page's). */
	public int viewWidth;
	public int viewHeight;
	/** How far the flow is scrolled down. */
	public int scrollOffset;
	/** The slides drawn last (those in view). */
	public final java.util.ArrayList<Integer> lastView = new java.util.ArrayList<Integer>();

	private final SparseArray<Bitmap> pictures = new SparseArray<Bitmap>();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private boolean empty;

	public FlowSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.defaultScale = 1f;
		this.scale = 1f;
		this.minScale = 1f;
	}

	private DocumentAccessor accessor() {
		return activity.getDocumentState() == null ? null : activity.getDocumentState().getSession().accessor;
	}

	/** @return the slides' height over their width */
	private float ratio() {
		// Height over width; 0.75 is used when there is no document, no slides or a zero width.
		DocumentAccessor doc = accessor();
		if (doc == null || doc.getSlideCount() == 0) {
			return 0.75f;
		}
		java.awt.Dimension size = doc.getSlideSize(1f);
		return size.width == 0 ? 0.75f : (float) size.height / size.width;
	}

	@Override
	public void setZoom(float scale) {
		FlowViewScroller scroller = getFlowScroller();
		viewWidth = scroller == null ? 0 : scroller.getWidth();
		viewHeight = scroller == null ? 0 : scroller.getHeight();
		// A 720 px wide scroller at scale 1 with 4:3 slides gives slideWidth 720 and pageHeight
		// 540 + 16 = 556, so 10 slides make a content height of 5560.
		int slideWidth = Math.round(viewWidth * scale);
		pageHeight = Math.round(slideWidth * ratio()) + GAP;
		DocumentAccessor doc = accessor();
		int count = doc == null ? 0 : doc.getSlideCount();
		if (scroller != null) {
			scroller.setFlowSlideViewWidth(slideWidth);
			scroller.setFlowSlideViewHeight(pageHeight * count);
		}
		// The view is only as big as the visible window. It follows the scroll through its
		// translation, while drawContent shifts the slides up by the offset.
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	public float setScale(float newScale) {
		float s = super.setScale(newScale);
		// Asks for a new layout so the sizes are worked out again at the new scale.
		requestLayout();
		return s;
	}

	public final float getFitZoom() {
		return defaultScale;
	}

	public final float getCurrentZoom() {
		return scale;
	}

	public final void updateZoom() {
		setZoom(scale);
		resumeDrawing();
	}

	public final int getCurrentSlideIndex() {
		return currentIndex;
	}

	/** The bounds of a slide in the view (scrolled). */
	public final void getSlideBounds(int index, Rect bounds) {
		int slideWidth = Math.round(viewWidth * scale);
		int top = index * pageHeight;
		// The bounds leave out the gap: index 2 with pageHeight 556 and width 720 gives top 1112
		// and bottom 1652.
		bounds.set(0, top, slideWidth, top + pageHeight - GAP);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// A negative offset leaves the stored offset and the translation as they were, but the
		// range is still recomputed and drawn.
		if (t >= 0) {
			scrollOffset = t;
			setTranslationY(t);
			setTranslationX(Math.max(l, 0));
		}
		updateVisibleRange();
		resumeDrawing();
	}

	private void updateVisibleRange() {
		DocumentAccessor doc = accessor();
		int count = doc == null ? 0 : doc.getSlideCount();
		if (pageHeight <= 0 || count == 0) {
			startIndex = endIndex = currentPage = 0;
			return;
		}
		// With pageHeight 556, an offset of 1200 and a view height of 1000, the top page is 2, the
		// last one in view is 3, and the slide at the middle (1700) is 3. Each value is capped at
		// the last slide.
		currentPage = Math.min(count - 1, scrollOffset / pageHeight);
		startIndex = currentPage;
		endIndex = Math.min(count - 1, (scrollOffset + viewHeight) / pageHeight);
		currentIndex = Math.min(count - 1, (scrollOffset + viewHeight / 2) / pageHeight);
	}

	/** Scrolls the flow to the slide in view of the document. */
	@Override
	public void setPositioning() {
		FlowViewScroller scroller = getFlowScroller();
		if (scroller != null && activity.getDocumentState() != null) {
			// A negative current index scrolls to the first slide.
			scroller.scrollTo(0, Math.max(0, activity.getDocumentState().currentIndex) * pageHeight);
		}
	}

	/** Forgets the slides drawn (a new document, new sizes). */
	public final void reset() {
		for (int i = 0; i < pictures.size(); i++) {
			// Recycles the cached bitmaps before dropping them, so none of them can be drawn
			// afterwards.
			pictures.valueAt(i).recycle();
		}
		pictures.clear();
		empty = false;
		scrollOffset = 0;
	}

	/** A document without slides: the flow shows one empty page. */
	public final void showEmptySlide() {
		empty = true;
		resumeDrawing();
	}

	public final void drawImmediately() {
		updateVisibleRange();
		resumeDrawing();
	}

	@Override
	public void drawContent(Canvas canvas, boolean fade) {
		// The background shows through the gaps between slides.
		canvas.drawColor(Color.LTGRAY);
		int slideWidth = Math.round(viewWidth * scale);
		int slideHeight = pageHeight - GAP;
		if (empty) {
			// A document without slides shows a single white page the size of a slide.
			canvas.drawRect(0, 0, slideWidth, slideHeight, whitePaint());
			return;
		}
		DocumentAccessor doc = accessor();
		if (doc == null || slideWidth <= 0 || slideHeight <= 0) {
			return;
		}
		Rect dst = new Rect();
		lastView.clear();
		for (int i = startIndex; i <= endIndex && i < doc.getSlideCount(); i++) {
			Bitmap picture = pictures.get(i);
			// A zoom change alters the width and forces a new render. A failed render leaves that
			// slide blank and uncached for this frame.
			if (picture == null || picture.getWidth() != slideWidth) {
				picture = ((ShowActivity) getContext()).renderSlideBitmap(i, Integer.valueOf(slideWidth),
					Integer.valueOf(slideHeight));
				if (picture == null) {
					continue;
				}
				pictures.put(i, picture);
			}
			getSlideBounds(i, dst);
			dst.offset(0, -scrollOffset);
			canvas.drawBitmap(picture, null, dst, paint);
			// Lists only the slides actually drawn; a slide whose render failed is left out.
			lastView.add(Integer.valueOf(i));
		}
	}

	private static Paint whitePaint() {
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		return p;
	}
}
