/*
 * Draws one thumbnail per slide of the open document, in a row or a column inside a
 * ZoomScrollView, framing the current slide and numbering each slide from 1. onMeasureContent
 * fixes the thumbnail size, and both drawing and hit-testing place thumbnail i at GAP + i × (size
 * + GAP) along the axis. Bitmaps are rendered by the activity only for thumbnails the canvas does
 * not reject, and are kept by index until update or updateLayout drops them. A single tap moves
 * the document to the slide under it.
 */
package com.tf.thinkdroid.show.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tf.thinkdroid.show.ShowDocContext;
import com.tf.thinkdroid.show.doc.DocumentAccessor;

/**
 * The slides' thumbnails in a row (orientation 1, the slide show's list) or a column
 * (orientation 2, the drawer beside the slide), the slide in view framed; a tap shows that
 * slide.
 */
public class PreviewSlideView extends ZoomableView implements View.OnLongClickListener {

	/**
	 * Space around and between thumbnails; the number's text size is twice this.
	 */
	private static final int GAP = 12;
	private static final int FRAME = 4;

	/** 1 a row, 2 a column. */
	public int orientation = 2;
	/** The slides' width over their height. */
	public float aspectRatio = 4f / 3f;
	/** The first and last thumbnails in view. */
	public int startIndex;
	public int endIndex;

	/**
	 * Extra factor on the thumbnail height in a row; a column ignores it.
	 */
	private float slideScale = 1f;
	private int currentIndex;
	private int thumbWidth;
	private int thumbHeight;
	/**
	 * Cached bitmaps are reused whatever their size, so a change of thumbnail size needs
	 * updateLayout to render them again.
	 */
	private final SparseArray<Bitmap> thumbnails = new SparseArray<Bitmap>();
	private final Paint framePaint = new Paint();
	private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector taps;

	public PreviewSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(FRAME);
		numberPaint.setColor(Color.DKGRAY);
		numberPaint.setTextSize(GAP * 2);
		taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int index = indexAt(e.getX(), e.getY());
				ShowDocContext state = activity.getDocumentState();
				if (index >= 0 && state != null) {
					state.moveToSlide(index, false, false, false, false);
				}
				// A tap that hits no thumbnail returns false, so the event still reaches the zoom
				// view's own handling.
				return index >= 0;
			}
		});
	}

	private int slideCount() {
		ShowDocContext state = activity.getDocumentState();
		DocumentAccessor doc = state == null ? null : state.getSession().accessor;
		return doc == null ? 0 : doc.getSlideCount();
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setSlideScale(float slideScale) {
		this.slideScale = slideScale;
	}

	public void setZoomLevel(float zoom) {
		this.scale = zoom;
		this.minScale = zoom;
	}

	public void setSlidesEditable(boolean editable) {
	}

	public void setSupportArranging(boolean arranging) {
	}

	public void setUseInFullScreen(boolean fullScreen) {
	}

	/** Takes the lists' preferences (none change these thumbnails). */
	public void applyViewSettings(Object settings) {
	}

	/** Frames another slide and scrolls it into view. */
	public void setCurrentIndex(int index) {
		currentIndex = index;
		setPositioning();
		invalidate();
	}

	/** The thumbnails of some slides changed (-1 for all). */
	public void update(int first, int last) {
		// A negative first drops every thumbnail; otherwise the range is inclusive, so update(2,
		// 4) renders slides 2, 3 and 4 again on the next draw.
		if (first < 0) {
			thumbnails.clear();
		} else {
			for (int i = first; i <= last; i++) {
				thumbnails.remove(i);
			}
		}
		invalidate();
	}

	public void updateLayout() {
		thumbnails.clear();
		requestLayout();
	}

	@Override
	public void setPositioning() {
		ZoomScrollView scroller = getZoomScrollView();
		if (scroller == null) {
			return;
		}
		// Brings the current thumbnail's slot to the view's edge: in a row of 120 px wide
		// thumbnails, index 3 scrolls to 3 × 132 = 396.
		int offset = currentIndex * ((orientation == 1 ? thumbWidth : thumbHeight) + GAP);
		if (orientation == 1) {
			scroller.scrollTo(offset, 0);
		} else {
			scroller.scrollTo(0, offset);
		}
	}

	@Override
	protected void onMeasureContent(int widthSpec, int heightSpec, float scale) {
		int n = slideCount();
		if (orientation == 1) {
			// In a row, the height fills the given height less two gaps, times zoom and
			// slideScale, and the width follows the aspect ratio. With a height of 200 and both
			// scales at 1, thumbnails are 176 × 235, and 10 slides need 10 × 247 + 12 = 2482 px.
			thumbHeight = Math.round((MeasureSpec.getSize(heightSpec) - 2 * GAP) * scale * slideScale);
			thumbWidth = Math.round(thumbHeight * aspectRatio);
			setMeasuredDimension(n * (thumbWidth + GAP) + GAP, MeasureSpec.getSize(heightSpec));
		} else {
			thumbWidth = Math.round((MeasureSpec.getSize(widthSpec) - 2 * GAP) * scale);
			// In a column, the width fills the given width less two gaps; a ratio of 0 or below
			// falls back to square thumbnails.
			thumbHeight = aspectRatio > 0 ? Math.round(thumbWidth / aspectRatio) : thumbWidth;
			setMeasuredDimension(MeasureSpec.getSize(widthSpec), n * (thumbHeight + GAP) + GAP);
		}
	}

	private void bounds(int index, Rect r) {
		if (orientation == 1) {
			int left = GAP + index * (thumbWidth + GAP);
			r.set(left, GAP, left + thumbWidth, GAP + thumbHeight);
		} else {
			int top = GAP + index * (thumbHeight + GAP);
			r.set(GAP, top, GAP + thumbWidth, top + thumbHeight);
		}
	}

	/** @return the slide whose thumbnail is at a point, -1 for none */
	public int indexAt(float x, float y) {
		Rect r = new Rect();
		// Checks every slide's rectangle in turn; a point in a gap or past the last thumbnail
		// gives -1.
		for (int i = 0, n = slideCount(); i < n; i++) {
			bounds(i, r);
			if (r.contains((int) x, (int) y)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return taps.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	protected void drawContent(Canvas canvas) {
		int n = slideCount();
		// Nothing is drawn until a measure has set a thumbnail size.
		if (thumbWidth <= 0 || thumbHeight <= 0) {
			return;
		}
		Rect r = new Rect();
		// startIndex stays -1 when no thumbnail is on screen, and endIndex then keeps its previous
		// value.
		startIndex = -1;
		for (int i = 0; i < n; i++) {
			bounds(i, r);
			if (!canvas.quickReject(r.left, r.top, r.right, r.bottom, Canvas.EdgeType.BW)) {
				if (startIndex < 0) {
					startIndex = i;
				}
				endIndex = i;
				Bitmap thumb = thumbnails.get(i);
				if (thumb == null) {
					thumb = activity.renderSlideBitmap(i, Integer.valueOf(thumbWidth), Integer.valueOf(thumbHeight));
					// A failed render is not cached, so it is tried again on the next draw.
					if (thumb != null) {
						thumbnails.put(i, thumb);
					}
				}
				if (thumb != null) {
					canvas.drawBitmap(thumb, null, r, null);
				}
				framePaint.setColor(i == currentIndex ? 0xFF1E88E5 : Color.GRAY);
				canvas.drawRect(r, framePaint);
				canvas.drawText(String.valueOf(i + 1), r.left + FRAME * 2, r.bottom - FRAME * 2, numberPaint);
			}
		}
	}
}
