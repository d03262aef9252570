/*
 * Process-wide holder of the pooled bitmaps and replay holders used to draw slides. They are sized
 * from the first cached thumbnail or, failing that, from the screen. initBitmapStorage must run
 * before getInstance returns anything, and it rebuilds the instance when a different activity
 * arrives, recycling the old pool. takeBitmap hands out pooled bitmaps; when none is free, it asks
 * the activity's slide view cache to recycle pictures outside the visible range, and it grows the
 * pool after repeated failures. obtainView and releaseView cycle SlideReplayHolder objects,
 * evicting the farthest cached slide view when the pool is empty.
 */
package com.tf.thinkdroid.show;

import android.graphics.Bitmap;
import android.view.View;

import com.tf.base.TFLog;
import com.tf.show.common.DefaultSlideSizes;
import com.tf.show.util.MemoryController;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.show.common.view.PreviewSlideView;
import com.tf.thinkdroid.show.common.view.flow.FlowSlideView;
import com.tf.thinkdroid.show.doc.DocumentAccessor;
import com.tf.thinkdroid.show.view.SlideReplayHolder;

import java.awt.Dimension;
import java.util.ArrayList;

public final class SlideBitmapStorage implements MemoryController {
	
	private static SlideBitmapStorage instance;
	
	public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;
	
	/**
	 * Counts takeBitmap rounds in which no bitmap could be evicted; it resets when a pooled bitmap
	 * is handed out or the pool grows.
	 */
	private int pendingCount = 0;
	
	/**
	 * slide view를 그리기 위해 필요한 bitmap pool
	 */
	public ArrayList<Bitmap> bitmapPool = new ArrayList<Bitmap>();
	
	/**
	 * renderer에서 사용하는 SlideReplayHolder pool
	 */
	private ArrayList<SlideReplayHolder> viewPool = new ArrayList<SlideReplayHolder>();
	
	/**
	 * Bitmap을 만들 size
	 */
	public Dimension bitmapSize;
	
	/**
	 * document 에서 보이는 slideSize이다.
	 */
	public Dimension slideSize;
	
	ShowActivity activity;
	
	/**
	 * document에서 읽어온 슬라이드 크기와 bitmap의 크기의 비율
	 */
	public float scale;
	
	/**
	 * 슬라이드 설정상태
	 */
	public int slideSetting;
	
	/**
	 * document의 slide size와 scale값이 계산되어 있는가 판단
	 */
	boolean hasBitmapSize = false;
	
	private SlideBitmapStorage(ShowActivity activity) {
		
		slideSetting = 3;
		this.activity = activity;
		
		ShowActivity.prepareMemory();
		
		final SlideBitmapCache thumnailCache = SlideBitmapCache.getInstance();
		int row = 0;
		int col = 0;
		// The first cached thumbnail decides the bitmap size, and its slide size, converted from
		// twips, gives slideSize.
		final Bitmap useless = thumnailCache.getBitmap(0);
		if (useless != null) {
			final int thumnailWidth = useless.getWidth();
			final int thumnailHeight = useless.getHeight();
			bitmapSize = new Dimension(thumnailWidth, thumnailHeight);
			
			// 저장된 slide size가 없으면 기본 크기를 사용한다.
			final SlideSize slideSize = thumnailCache.getSlideSize();
			col = Math.round(ShowUtils
					.twipsToPixels((slideSize == null) ? DefaultSlideSizes.SLIDE_SIZES[0][0] : slideSize.width));
			final SlideSize slideSize2 = thumnailCache.getSlideSize();
			row = Math.round(ShowUtils
					.twipsToPixels((slideSize2 == null) ? DefaultSlideSizes.SLIDE_SIZES[0][1] : slideSize2.height));
			
			this.slideSize = new Dimension(col, row);
			
			// bitmapSize.width / slideSize.width 의 값을 저장한다.
			scale = bitmapSize.width / (float) col;
			// scale is bitmap width over slide width: a 400-pixel thumbnail of a 960-pixel slide
			// gives about 0.417.
			hasBitmapSize = true;
		}
		
		final SlideSize slideSize = thumnailCache.getSlideSize();
		// The stored setting is capped at 3. No cached slide size means 0, which also sets the
		// activity's autoSaveRegistered flag.
		slideSetting = (slideSize == null) ? 0 : ((3 < slideSize.setting) ? 3
				: slideSize.setting);
		activity.autoSaveRegistered = slideSetting == 0;
		
		// thumbnail에서 크기를 얻지 못한 경우 화면 크기를 기준으로 bitmap size를 정한다.
		if (hasBitmapSize == false) {
			float[] ratios = DisplayUtils.getScreenSize(activity);
			// The shorter screen side, capped at 800, becomes the bitmap's longer side.
			int widthRatio = (int) Math.min(ratios[0], ratios[1]);
			
			int maxSlideSize = 800;
			widthRatio = Math.min(maxSlideSize, widthRatio);
			
			// 4:3 정도 되므로 아래 값을 사용.
			this.slideSize = new Dimension(3200, 2400);
			final int docWidth = (int) this.slideSize.width;
			final int docHeigth = (int) this.slideSize.height;
			
			float scale = 1;
			// For the 3200x2400 slide and a 720-pixel short side, scale is 720/3200 = 0.225,
			// giving a 720x540 bitmap.
			if (docHeigth < docWidth) {
				scale = widthRatio / (float) docWidth;
			} else {
				scale = widthRatio / (float) docHeigth;
			}
			int width = Math.round(docWidth * scale);
			int height = Math.round(docHeigth * scale);
			this.scale = scale;
			bitmapSize = new Dimension(width, height);
		}
		
		// View Replay풀을 채운다
		this.fillViewPool();
	}

	public static void initBitmapStorage(ShowActivity act) {
		DebugLog.log("[SlideBitmapStorage] initBitmapStorage start");
		// A new instance is built on first use or when a different non-null activity is passed;
		// the same activity, or null, keeps the existing one.
		if (instance == null
				|| (act != null && act != instance.activity)) {
			if (instance != null) {
				instance.recycleBitmaps();
			}
			instance = new SlideBitmapStorage(act);
		}
	}

	public static SlideBitmapStorage getInstance() {
		return instance;
	}
	
	/**
	 * active object가 bitmap을 사용하려 할 때, 사용가능한 bitmap이 남아 있으면 pool에서 내려준다 만약 현재가용
	 * pool이 없을 경우에는 가용한 bitmap을 찾아서 반환해주고, 그것도 전부 사용중인 경우에는 새로 생성해서 pool에 넣어준 뒤
	 * 반환한다.
	 */
	public final Bitmap takeBitmap() {
		synchronized (bitmapPool) {
			if (bitmapPool.size() > 0) {
				this.pendingCount = 0;
				return (bitmapPool.remove(0));
			}
			
			// 가용한 bitmap을 찾아 반환한다
			final boolean freed = evictBitmap();
			if (!freed) {
				final DocumentAccessor accessor = activity.documentState.getSession().accessor;
				final PreviewSlideView previewSlideView = activity.getPreviewSlideView();
				final int pageCount = accessor.showDoc.getSlideCount();
				int startIndex;
				int endIndex;
				if (activity.getFlowController().fitToPage) {
					final FlowSlideView flow = activity.getFlowSlideView();
					if (flow != null) {
						startIndex = flow.startIndex;
						endIndex = flow.endIndex;
					} else {
						// With no flow view the kept range is empty, since start lies past end.
						// Every slide outside the visible preview range is then recycled.
						startIndex = pageCount;
						endIndex = 0;
					}
					
				} else {
					startIndex = pageCount;
					endIndex = 0;
				}
				
				if (previewSlideView != null && previewSlideView.getVisibility() == View.VISIBLE) {
					startIndex = Math.min(startIndex, previewSlideView.startIndex);
					endIndex = Math.max(endIndex, previewSlideView.endIndex);
				}
				
				for (int i = 0; i < pageCount; i++) {
					if (i < startIndex || endIndex < i) {
						int slideId = accessor.getSlideIdAt(i);
						activity.getSlideViewCache().recyclePicture(slideId);
					}
				}
				pendingCount++;
			}
			
			// pending이 10이 되면 bitmap 4개를 pool에 추가한다.
			if (pendingCount == 10) {
				TFLog.debug(TFLog.Category.SHOW, "SlideBitmapStorage Fullllllllll increase SlideBitmapPool");
				
				for (int i = 0; i < 4; i++) {
					bitmapPool.add(ShowAndroidMemoryManager.createBitmap(bitmapSize.width, bitmapSize.height,
							BITMAP_CONFIG));
				}
				pendingCount = 0;
			}
			return takeBitmap();
		}
	}
	
	private void fillViewPool() {
		// All twelve holders use bitmapSize, so it must be set before this runs, as the
		// constructor ensures.
		for (int i = 0; i < 12; i++) {
			final SlideReplayHolder holder = new SlideReplayHolder(bitmapSize);
			viewPool.add(holder);
		}
	}

	@Override
	public final void releaseMemory() {
		// Frees at most one slide bitmap per call.
		evictBitmap();
	}

	/** 현재 slide 주변 범위 밖에서 bitmap을 가진 slide 하나의 bitmap을 해제한다. */
	private boolean evictBitmap() {
		final DocumentAccessor accessor = activity.documentState.getSession().accessor;
		
		int slideIndex = (activity.getFlowController().fitToPage && activity.getFlowSlideView() != null)
				? activity.getFlowSlideView().startIndex
				: accessor.indexOf(activity.getCurrentSlide().getSlideId());
		
		int pageCount = activity.getDocumentState().getSession().accessor.getSlideCount();
		// Keeps a window around the current slide: with 20 slides and index 9, numBitmaps is 5 and
		// focusRange is 2, so slides 7 to 10 keep their bitmaps.
		final int numBitmaps = Math.min(5, pageCount / 2 - 1);
		int focusRange = Math.max(numBitmaps / 2, 1);
		int calculatedStartIndex = Math.max(slideIndex - focusRange, 0);
		int startIndex = calculatedStartIndex;
		int endIndex = (startIndex + (focusRange * 2)) - 1;
		int adjustedEndIndex = Math.min(pageCount - 1, endIndex);
		// A window running past the last slide shifts left by the overflow: with 20 slides at
		// index 19, end 20 is cut to 19 and start moves from 17 to 16.
		startIndex = Math.max(startIndex - (endIndex - adjustedEndIndex), 0);
		endIndex = adjustedEndIndex;
		
		int disIndex = -1;
		for (int i = 0; i < pageCount; i++) {
			
			// 현재 slide 주변 범위 밖의 slide만 대상으로 한다
			if (i < startIndex || endIndex < i) {
				int slideId = accessor.getSlideIdAt(i);
				
				// bitmap을 가진 slide 중 마지막 것을 선택한다
				final boolean pendedSlideId = activity.getSlideViewCache().hasBitmap(slideId);
				if (pendedSlideId) {
					// Later indices overwrite earlier ones, so the last out-of-window slide
					// holding a bitmap is chosen.
					disIndex = i;
				}
			}
		}
		
		// 찾아낸 bitmap을 돌려 받는다.
		if (disIndex != -1) {
			int slideId = accessor.getSlideIdAt(disIndex);
			activity.getSlideViewCache().recyclePicture(slideId);
			return true;
		}
		return false;
	}

	/** bitmap을 모두 제거한다 */
	public final void recycleBitmaps() {
		
		if (bitmapPool != null) {
			for (int i = 0; i < bitmapPool.size(); i++) {
				final Bitmap btm = bitmapPool.get(i);
				btm.recycle();
			}
			bitmapPool.clear();
		}
	}
	
	/**
	 * pool에서 view를 꺼내 dataId를 적용해 보낸다.
	 * @param dataId
	 * @return
	 */
	public final SlideReplayHolder obtainView(final String dataId) {
		synchronized (viewPool) {
			// An empty pool evicts the farthest cached view and retries, returning only once a
			// holder is pooled.
			if (viewPool.size() > 0) {
				SlideReplayHolder view = (viewPool.remove(0));
				view.load(dataId);
				return view;
			}
			// pool이 비어 있으면 가장 먼 view를 회수한 뒤 다시 시도한다
			recycleFarthestView();
			return obtainView(dataId);
		}
	}
	
	/**
	 * obtain의 반대로 view를 다시 pool로 이동시킨다.
	 * @param data
	 */
	public final void releaseView(final SlideReplayHolder data) {
		synchronized (viewPool) {
			
			// A holder already in the pool is ignored, so releasing it twice adds no duplicate;
			// otherwise its replay is released before pooling.
			if (viewPool.contains(data) == false) {
				SlideReplayHolder holder = data;
				if (holder.replay != null) {
					holder.replay.release();
					holder.replay = null;
				}
				viewPool.add(data);
			}
		}
	}
	
	/**
	 * 현재 화면에 안보이는 부분에서 view를 가장 먼 부분에서 하나씩 지워버린다.
	 */
	public final void recycleFarthestView() {
		final DocumentAccessor accessor = activity.documentState.getSession().accessor;
		int slideIndex;
		if (activity.getFlowController().fitToPage) {
			FlowSlideView flow = (FlowSlideView) activity
					.findViewById(com.tf.thinkdroid.show.common.R.id.show_ui_flow);
			if (flow != null) {
				slideIndex = flow.startIndex;
			} else {
				slideIndex = 0;
			}
		} else {
			slideIndex = accessor.indexOf(activity.getCurrentSlide().getSlideId());
		}
		final PreviewSlideView previewSlideView = activity.getPreviewSlideView();
		final boolean isOnRegionVisible = previewSlideView != null
				&& previewSlideView.getVisibility() == View.VISIBLE;
		
		int dis = 0;
		int disIndex = -1;
		int pageCount = activity.getDocumentState().getSession().accessor.getSlideCount();
		for (int i = 0; i < pageCount; i++) {
			
			// active object와는 해당되는 index만 예외처리해준다
			if (i == slideIndex) {
				// The current slide is never chosen in this first pass, and neither is the visible
				// preview range below.
				continue;
			}
			// on regionVisible 일 경우에는 해당 index 예외 처리해준다.
			if (isOnRegionVisible) {
				final boolean isBetweenRegion = (previewSlideView.startIndex <= i && i <= previewSlideView.endIndex);
				if (isBetweenRegion) {
					continue;
				}
			}
			
			final int slideId = accessor.getSlideIdAt(i);
			final boolean hasPended = (activity.getSlideViewCache().peekSlideView(slideId) != null);
			if (hasPended) {
				final int cDistance = Math.abs(i - slideIndex);
				// Ties keep the earlier index, since only a strictly larger distance replaces it.
				if (cDistance > dis) {
					dis = cDistance;
					disIndex = i;
				}
			}
		}
		// If no unprotected slide has a cached view, the highest-index cached slide is evicted,
		// even the current one.
		if (disIndex == -1) {
			for (int i = pageCount - 1; 0 <= i; i--) {
				final int slideId = accessor.getSlideIdAt(i);
				final boolean hasPended = (activity.getSlideViewCache().peekSlideView(slideId) != null);
				if (hasPended) {
					activity.getSlideViewCache().evictSlide(slideId, true);
					return;
				}
			}
		} else {
			int disSlideId = accessor.getSlideIdAt(disIndex);
			activity.getSlideViewCache().evictSlide(disSlideId, true);
		}
	}

	/**
	 * Adds twelve bitmaps of bitmapSize to the pool from its own thread.
	 */
	final class BitmapPrefillThread extends Thread {
		@Override
		public final void run() {
			
			// 12개의 bitmap을 미리 생성한다
			for (int i = 0; i < 12; i++) {
				bitmapPool.add(ShowAndroidMemoryManager.createBitmap(
						bitmapSize.width, bitmapSize.height, BITMAP_CONFIG));
			}
		}
	}

}
