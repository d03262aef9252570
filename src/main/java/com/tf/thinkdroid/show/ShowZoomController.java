/*
 * Keeps the show viewer's zoom level, its limits and the slide scroller's scroll position
 * consistent. The inner ZoomState holds the applied zoom, the fitted zoom that serves as the
 * minimum, and the measured view size. Its setZoomLevel clamps a request and pushes it through
 * applyZoom to the visible SlideView and the zoom buttons. A size must be measured (refreshSlides,
 * via updateViewSize) before resetZoom does anything. The needsRedraw flag marks that the applied
 * zoom is the fitted one rather than one the user picked.
 */
package com.tf.thinkdroid.show;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.tf.drawing.DrawingObject;
import com.tf.thinkdroid.show.widget.ShowScrollView;
import com.tf.thinkdroid.show.widget.SlideView;

public final class ShowZoomController {

	protected final ShowActivity activity;

	public final ZoomState zoomState;

	public boolean fullScreenMode = false;

	private ShowScrollView scroller;

	public ShowZoomController(ShowActivity activity) {
		this.activity = activity;
		// ZoomState is built before scroller is assigned. Its constructor computes a fit, finding
		// the scroller lazily through getScroller, and that fit is -1 when no slide view is laid
		// out.
		this.zoomState = this.new ZoomState();
		this.scroller = (ShowScrollView) activity
				.findViewById(com.tf.thinkdroid.show.common.R.id.show_ui_screen_scroller);
	}

	public final float getZoom() {
		return zoomState.zoom;
	}

	public final float getMinZoom() {
		// show에서는 autofit에서 나온 줌 레벨이 minZoom 으로 사용 된다.
		return zoomState.savedScale;
	}

	public final float setZoom(float scale) {
		final DrawingObject drawingObject = activity.getCurrentShapeRange();
		final ShowViewState showViewState = activity.getShowState();
		// Zooming while shapes are selected, outside text editing, drops the selection first.
		if (showViewState.isTextEditing() == false
				&& drawingObject.size() > 0) {
			activity.getDocumentState().setSelection(null, true);
		}

		final float adjustedZoom = zoomState.setZoomLevel(scale, true, false);

		/*
		 * setZoomLevel은 Max, Min 으로 조정 시킨다. 그럴 경우에는 넘겨준 값과
		 * 실제적으로 변경된 값이 다르므로, 같을 때에만 scale을 저장한다.
		 */
		if (scale == adjustedZoom) {
			// For example, with a fitted minimum of 0.5, setZoom(0.3) returns 0.5 and leaves scale
			// unchanged.
			zoomState.scale = scale;
		}

		return adjustedZoom;
	}

	public final void updateZoom() {
		refreshZoom(false);
	}

	public final void refreshZoom(boolean forced) {
		// Refits when no zoom is known yet (0), when forced, or while the zoom is still the fitted
		// one, so an unforced call keeps a zoom the user chose.
		if (zoomState.zoom == 0 || forced || zoomState.needsRedraw) {
			if (zoomState.zoom == 0) {
				// Only a zero zoom takes its size from the window's decor view; later refits reuse
				// the last measured size.
				FrameLayout frameLayout = (FrameLayout) activity.getWindow().getDecorView();
				zoomState.viewHeight = frameLayout.getHeight();
				zoomState.viewWidth = frameLayout.getWidth();
			}
			zoomState.resetZoom();
		}
	}

	public final void adjustScroll(float scaleDelta, float deltaModifier) {
		// ** 크기가 변화됨에 따라 scroll 값도 비례에 맞게 변화시킨다.
		// 1. 먼저 zoom상태가 변화된 후 실제 slide가 변화된 크기를 구한다
		final float increment = (zoomState.scale / zoomState.zoom);

		// 2. 가로 길이가 변화된 slide size가 figureArea보다 큰 경우에는 클릭한 좌표가 변화된 슬라이드
		// 기준에서 동일한 center에 있도록 scroll을 설정한다.
		final ShowScrollView scrollView = this.getScroller();
		final SlideView slideView = activity.getCurrentSlideView();
		final int scrollX = scrollView.getScrollX();
		final int scrollY = scrollView.getScrollY();
		final int figureWidth = scrollView.getWidth();
		// Uses the ratio scale/zoom computed above: with scale 2.0 and zoom 1.0, a 400-pixel-wide
		// slide counts as 800 wide. While that width fits in the scroller, the horizontal offset
		// is 0.
		final int resultWidth = (int) (slideView.getWidth() * increment);
		final int resultLeft = (resultWidth > figureWidth) ? computeScrollOffset(
				scrollX, scaleDelta, increment) : 0;

		// 3. 세로 길이가 변화된 slide size가 figureArea 보다 큰 경우에는 클릭한 좌표가 변화된
		// 슬라이드 기준에서 동일한 center에 있도록 scroll을 설정한다
		final int figureHeight = scrollView.getHeight();
		final int resultHeight = (int) (slideView.getHeight() * increment);
		// The vertical offset uses deltaModifier as its focus point, while the horizontal one uses
		// scaleDelta.
		final int resultTop = (resultHeight > figureHeight) ? computeScrollOffset(scrollY,
				deltaModifier, increment) : 0;

		// 4. scroll 적용
		scrollView.setScroll(resultLeft, resultTop, resultWidth, resultHeight);

		// scale을 업데이트시킨다.
		final ZoomState zoomState = this.zoomState;
		final float newScale = zoomState.scale;
		// scale stays -1 until setZoom accepts an unclamped value, so the zoom is not reapplied
		// before then. After that, scale is reapplied and clamped again to the limits.
		if (newScale != -1) {
			zoomState.setZoomLevel(zoomState.scale, true, false);
		}
	}

	/** @return whether the user zoomed away from the fitted zoom */
	public final boolean isZoomed() {
		return !zoomState.needsRedraw;
	}

	/** Gives the slide view in place the zoom that the user chose. */
	public final void restoreZoom() {
		applyZoom(zoomState.zoom);
	}

	/** @return whether no slide view is laid out in the screen yet */
	public final boolean hasPendingSlides() {
		return getSlideView() == null;
	}

	/**
	 * @return whether the zoom still follows the screen's size: it is the fitted zoom, or none
	 *         was fitted yet (0 or less)
	 */
	public final boolean isLayoutPending() {
		return zoomState.needsRedraw || zoomState.zoom <= 0;
	}

	/**
	 * Measures the screen again and gives the slide view in place its zoom: the fitted zoom until
	 * the user zooms, then the user's zoom.
	 */
	public final void refreshSlides() {
		// Without a scroller there is nothing to measure, so the zoom is left as it is.
		if (getScroller() == null) {
			return;
		}
		// updateViewSize stores the size that computeFitZoom divides by and sets initialized in
		// the paths that store a size; resetZoom returns early until then.
		zoomState.updateViewSize();
		if (isLayoutPending()) {
			zoomState.resetZoom();
		} else {
			applyZoom(zoomState.zoom);
		}
	}

	public final void updateLayout() {
		refreshSlides();
	}

	public final boolean isFitToScreen() {
		return zoomState.needsRedraw;
	}

	/**
	 * @return Scroll이 가능한 상태이면 true 아니면 false.
	 */
	public final boolean canScroll() {
		final ShowScrollView scrollView = this.getScroller();
		final View scrollContent = scrollView.getChildAt(0);
		if (scrollContent != null) {
			final int contentWidth = scrollContent.getWidth();
			final int contentHeight = scrollContent.getHeight();
			// Scrolling is possible when the content plus padding exceeds the scroller in either
			// direction.
			final boolean canScroll = (scrollView.getWidth() < contentWidth
					+ scrollView.getPaddingLeft() + scrollView.getPaddingRight())
					|| (scrollView.getHeight() < contentHeight + scrollView.getPaddingTop()
							+ scrollView.getPaddingBottom());
			return canScroll;
		}
		return false;
	}

	final ShowScrollView getScroller() {
		if (scroller == null) {
			scroller = (ShowScrollView) activity
					.findViewById(com.tf.thinkdroid.show.common.R.id.show_ui_screen_scroller);
		}
		return scroller;
	}

	final FrameLayout getContentLayout() {
		final ShowScrollView scrollView = this.getScroller();
		if (scrollView != null) {
			final ViewGroup scrollContent = (ViewGroup) scrollView.getChildAt(0);
			// Assumes the scroller's first child is a ViewGroup whose first child is the
			// FrameLayout holding the slide view; any other layout fails these casts.
			return (FrameLayout) scrollContent.getChildAt(0);
		}
		return null;
	}

	final SlideView getSlideView() {
		final FrameLayout contentLayout = this.getContentLayout();
		if (contentLayout != null) {
			final View slideViewCandidate = contentLayout.getChildAt(0);
			if (slideViewCandidate != null && slideViewCandidate instanceof SlideView) {
				return (SlideView) slideViewCandidate;
			}
		}
		return null;
	}

	public static int computeScrollOffset(int lastScroll, float deltaModifier, float scale) {
		final int result = (int) ((lastScroll + deltaModifier) * scale - deltaModifier);
		return result;
	}

	final void applyZoom(final float scale) {
		final SlideView slideView = this.getSlideView();
		if (slideView != null) {
			slideView.setScale(scale);
		}
		// The zoom buttons are updated even when no slide view is present.
		this.updateZoomControls(scale);
	}

	public final void updateZoomControls(final float scale) {
		final ZoomControls zoomControls = (ZoomControls) activity
				.findViewById(com.tf.thinkdroid.show.common.R.id.show_ui_zoom_controls);
		if (zoomControls != null) {
			final float maxZoom = zoomState.getMaxZoom();
			final float minZoom = this.getMinZoom();
			// Zoom in turns off at the maximum and zoom out at the fitted minimum.
			zoomControls.setIsZoomInEnabled(scale < maxZoom);
			zoomControls.setIsZoomOutEnabled(scale > minZoom);
		}
	}

	/**
	 * Zoom and view-size state shared with the outer controller. scale is the last unclamped user
	 * scale (-1 for none), zoom is the applied value, and savedScale is the fitted zoom used as
	 * the floor.
	 */
	public final class ZoomState {

		public float scale = -1;

		float zoom = -1;

		float savedScale;

		/**
		 * Floor for the maximum zoom: getMaxZoom returns the larger of this value and the fit, so
		 * the maximum is never below 3.0.
		 */
		private float minScale = 3.0f;

		int viewHeight;

		int viewWidth;

		/**
		 * True while the applied zoom is the fitted one; every setZoomLevel call overwrites it.
		 */
		boolean needsRedraw = true;

		private boolean landscape = true;

		private int lastActionbarHeight = 0;

		boolean initialized = false;

		ZoomState() {
			this.zoom = this.computeFitZoom();
		}

		final float getMaxZoom() {
			float fitZoom = this.computeFitZoom();
			// For a fit of 0.8 the maximum is 3.0; the fit becomes the maximum only when it
			// exceeds 3.0.
			return Math.max(fitZoom, minScale);
		}

		final void resetZoom() {
			final float fitZoom = computeFitZoom();
			final boolean zoomCreated = initialized;
			if (zoomCreated == false) {
				return;
			}

			// The fit becomes the new minimum and is applied unclamped with needsRedraw set, which
			// marks the zoom as fitted. The scroll then returns to the origin.
			savedScale = fitZoom;
			setZoomLevel(fitZoom, false, true);

			final ShowScrollView scroller = getScroller();
			if (scroller != null) {
				final ShowViewState viewState = activity.getShowState();
				if (viewState.isTextEditing() && viewState.getTextEditor() != null) {
					scroller.setScrollX(0);
					scroller.setScrollY(0);
				} else {
					scroller.scrollTo(0, 0);
				}
			}

			initialized = true;
		}

		/**
		 * SlideView의 크기를 설정한다. 만약 softkeyboard의 값이 변하는 상황이라면 variable을 조정한다.
		 */
		public final void updateViewSize() {
			final ShowScrollView scroller = getScroller();
			final int viewHeight = this.viewHeight;
			boolean softkeyboardChanged = false;
			// A stored height of 0 means nothing was measured yet, so the keyboard checks are
			// skipped and the scroller's size is taken directly.
			if (viewHeight != 0) {
				final ShowViewState showViewState = activity.getShowState();
				final InputMethodManager immService = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The soft keyboard counts as shown when the input method accepts text or when the
				// scroller is shorter than half the decor view.
				if (immService.isAcceptingText()) {
					softkeyboardChanged = true;
				} else {
					if (getScroller().getHeight() < activity.getWindow().getDecorView().getHeight() / 2.0f) {
						softkeyboardChanged = true;
					}
				}
			}

			if (softkeyboardChanged) {
				final int viewWidth = scroller.getWidth();
				// With the keyboard up, a new size is derived only if the scroller's width
				// changed. The stored dimensions are swapped and corrected for action bar heights:
				// stored 800x400, old bar 50 and new bar 60 give a width of 450 and a height of
				// 740.
				if (this.viewWidth != viewWidth) {
					final int currentHeaderHeigt = activity.getActionbarManager()
							.getActionbarHeight();
					final boolean previousLandscape = landscape;
					final int previousViewWidth = this.viewWidth;
					this.viewWidth = this.viewHeight + lastActionbarHeight;
					this.viewHeight = previousViewWidth - currentHeaderHeigt;
					final float newRatio = (float) this.viewWidth / this.viewHeight;
					landscape = (newRatio < 0);
					lastActionbarHeight = currentHeaderHeigt;
					initialized = true;
				}
			} else {
				// Without the keyboard, the scroller's current size is stored as it is.
				this.viewWidth = scroller.getWidth();
				this.viewHeight = scroller.getHeight();
				final float newRatio = (float) this.viewWidth / this.viewHeight;
				landscape = (newRatio < 0);

				lastActionbarHeight = activity.getActionbarManager().getActionbarHeight();
				initialized = true;
			}
		}

		public final float computeFitZoom() {
			float computedFitZoom = -1.0f;
			// Without a laid-out slide view the fit stays -1.
			if (getSlideView() != null) {
				final ShowActivity act = activity;
				final SlideBitmapStorage storage = SlideBitmapStorage.getInstance();
				int slideWidth = (int) storage.slideSize.width;
				int slideHeight = (int) storage.slideSize.height;

				int containerWidth = this.viewWidth;
				int containerHeight = this.viewHeight;

				// Fits the slide's longer side to the container, then shrinks the zoom if the
				// other side overflows. A slide of 800x600 in 1000x600 first gives 1.25, but
				// 600*1.25 = 750 > 600, so the zoom becomes 600/600 = 1.0.
				if (slideWidth >= slideHeight) {
					computedFitZoom = ((float) containerWidth / (float) slideWidth);
					if (slideHeight * computedFitZoom > containerHeight) {
						computedFitZoom = containerHeight / (float) slideHeight;
					}
				} else {
					computedFitZoom = ((float) containerHeight / (float) slideHeight);
					if (slideWidth * computedFitZoom > containerWidth) {
						computedFitZoom = containerWidth / (float) slideWidth;
					}
				}
			}

			return computedFitZoom;
		}

		/**
		 * 변화된 zoom level에 따라 적절한 scroll 위치를 계산하여 적용한다
		 */
		public final void scrollToZoomCenter(float deltaModifier, float increment, float newScale) {
			// 1. 변화된 Slide Size가 ScrollView 길이보다 클 경우
			final ShowScrollView scrollView = getScroller();
			// This compares the slide view's current size rather than a scaled one, and it uses
			// increment as the vertical focus.
			final SlideView slideView = activity.getCurrentSlideView();
			final int scrollX = scrollView.getScrollX();
			final int scrollY = scrollView.getScrollY();

			final int figureWidth = scrollView.getWidth();
			final int resultLeft = (slideView.getWidth() > figureWidth) ? ShowZoomController
					.computeScrollOffset(scrollX, deltaModifier, newScale)
					: 0;

			// 2. 변화된 Slide Size가 ScrollView 길이보다 클 경우
			final int figureHeight = scrollView.getHeight();
			final int resultTop = (slideView.getHeight() > figureHeight) ? ShowZoomController
					.computeScrollOffset(scrollY, increment, newScale)
					: 0;

			// 3. scroll 적용
			scrollView.scrollTo(resultLeft, resultTop);
			scrollView.invalidate();
		}

		public final float setZoomLevel(float newZoom, boolean adjustMinAndMax, boolean isRedraw) {
			float minValue;
			float maxValue;
			if (adjustMinAndMax) {
				// With limits, the range runs from the fitted zoom to getMaxZoom; without them,
				// only negative requests change, being raised to 0.
				minValue = savedScale;
				maxValue = getMaxZoom();
			} else {
				minValue = 0;
				maxValue = Float.MAX_VALUE;
			}

			// For example, a request of 5.0 with a fit of 0.8 and limits on gives 3.0.
			final float adjustedNewZoom = Math.max(minValue, Math.min(newZoom, maxValue));
			needsRedraw = isRedraw;
			zoom = adjustedNewZoom;
			applyZoom(adjustedNewZoom);

			return adjustedNewZoom;
		}
	}
}
