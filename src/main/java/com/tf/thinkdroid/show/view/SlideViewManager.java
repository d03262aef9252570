package com.tf.thinkdroid.show.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Picture;
import android.graphics.Rect;
import android.view.View;

import com.tf.base.TFLog;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.Slide;
import com.tf.show.util.MemoryController;
import com.tf.thinkdroid.print.CanvasHelper;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.ShowHelper;
import com.tf.thinkdroid.show.common.R;
import com.tf.thinkdroid.show.common.concurrent.CacheCallback;
import com.tf.thinkdroid.show.common.concurrent.CacheLoader;
import com.tf.thinkdroid.show.common.concurrent.ConcurrentSlideCache;
import com.tf.thinkdroid.show.common.concurrent.PictureCache;
import com.tf.thinkdroid.show.common.view.PreviewSlideView;
import com.tf.thinkdroid.show.doc.DocumentAccessor;
import com.tf.thinkdroid.show.animation.SlideShowFlags;
import com.tf.thinkdroid.show.event.DocumentChangeEvent;
import com.tf.thinkdroid.show.event.DocumentChangeListener;
import com.tf.thinkdroid.show.graphics.SlideOverlay;
import com.tf.thinkdroid.show.SlideBitmapStorage;
import com.tf.thinkdroid.show.widget.SlideView;
import com.tf.thinkdroid.show.widget.adapter.DrawableChangeEvent;
import com.tf.thinkdroid.show.widget.adapter.DrawableChangeListener;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <code>SlideViewManager</code>
 * Manage multiple <code>SlideView</code> objects.
 * Include slide loading, picture loading and remove or garbage collect unused views and loaded images.
 */
public final class SlideViewManager implements MemoryController, DocumentChangeListener, DrawableChangeListener {
	
	protected final ShowActivity activity;
	protected ConcurrentHashMap<Integer, SlideView> slideViews;	// hash map of each slide view
	protected ConcurrentHashMap<Integer, Bitmap> pictures;
	
	public final PictureCache<SlideReplayHolder> pictureCache;
	public final ConcurrentSlideCache<Slide> slideCache;
	
	// array list of SlideDrawableChangeListener that can draw
	private ArrayList<DrawableChangeListener> changeListeners = 
								new ArrayList<DrawableChangeListener>();

	final class PictureLoadCallback implements CacheCallback {

		@Override
		public void onLoadError(Throwable error) {
			if (error != null) error.printStackTrace();
		}

		@Override
		public void onLoaded(
				final int index, final Object picture) {
			
			final SlideReplayHolder holder = (SlideReplayHolder)picture;
			
			// Any picture already cached for this index is evicted first, so its pooled bitmap
			// goes back to the storage before the new holder replaces it.
			final SlideReplayHolder previous = pictureCache.getPicture(index);
			if (previous != null) {
				evictSlide(index, true);
			}

			// The slide position is read on the loading thread, before posting, and captured for
			// the UI runnable.
			final int slidePos = activity.getDocumentState().getSession().accessor.getSlidePosition(index);
			pictureCache.pictures.put(index, holder);

			// notify listeners on the UI thread
			activity.postToUiThread(new Runnable() {
				public void run() {
					try {
						notifyDrawableChanged(1, index);
						
						// The extra refresh only runs for slides at position 3 or later.
						if (slidePos >= 3) {
							final ShowHelper mh = ShowHelper.getInstance();
							if (mh != null) {
								mh.refresh();
							}
						}
					} catch (Throwable ex) {
						ex.printStackTrace();
					}
				}
			});
		}
	}
	
	public final class PictureLoader implements CacheLoader {
		
		@Override
		public void cancel(int index) {
			// Index -1 has no view to cancel.
			if (index == -1) return;
			
			SlideView slideView = null;
			synchronized (slideViews) {
				slideView = slideViews.get(index);			
			}
			
			if (slideView != null) {
				// Marks the overlay cancelled so a render in progress for this slide can stop.
				slideView.slideOverlay.setCancelled(true);
			}
		}

		@Override
		public Object load(final int index) {
			return renderPicture(index);
		}

		private SlideReplayHolder renderPicture(int index) {
			if (activity.getDocumentState() == null) {
				return null;
			}
			
			SlideView slideView = getSlideViews().get(index);
			if (slideView == null) {
				return null;
			}
			
			// Evicts a stale picture before rendering so the cache never holds two recordings for
			// one index.
			final SlideReplayHolder previous = pictureCache.getPicture(index);
			if (previous != null) {
				evictSlide(index, true);
			}

			SlideBitmapStorage bs = SlideBitmapStorage.getInstance();
			Slide r = slideView.getSlide();
			// Keeps the first seven characters of the title and replaces the rest with the
			// document index, so each slide asks the storage for a holder under its own key.
			r.title.delete(7, r.title.length());
			r.title.append(r.getDocIndex());
			// A null holder means no recording target is available, so nothing is rendered and the
			// load yields null.
			SlideReplayHolder holder = bs.obtainView(r.title.toString());
			if (holder == null) {
				return null;
			}
			
			SlideOverlay renderer = slideView.slideOverlay;
			Slide slide = slideView.getSlide();
			final float scale = bs.scale;
			// Recording is ended whether or not drawing succeeded, and before a failed holder goes
			// back to the storage.
			boolean success = renderSlide(slide, renderer, scale, holder);
			if (holder.replay != null) {
				holder.replay.endRecording();
			}
			
			// if drawing has failed, the picture is not available.
			if (!success) {
				bs.releaseView(holder);
				holder = null;
			}
			
			return holder;
		}
	}

	final class SlideLoadCallback implements CacheCallback {
		@Override
		public void onLoadError(Throwable error) {
            if (error != null) {
                error.printStackTrace();
            }
		}

		@Override
		public void onLoaded(final int index, Object slide) {
			// A null result means nothing was loaded, so listeners are not notified.
			if (slide != null) {
            	// notify listeners on the UI thread
                activity.postToUiThread(new Runnable() {
                    public void run() {
                        try {
                            notifyDrawableChanged(4, index); 
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                });
			}
		}
	}
	
	public final class SlideLoader implements CacheLoader {
		@Override
		public void cancel(int slideIndex) {
		}

		@Override
		public Object load(int slideIndex) {
			
			if (activity.getDocumentState() == null) {
				return null;
			}
			DocumentAccessor doc = activity.getDocumentState().getSession().accessor;
			final int slidePosition = doc.getSlidePosition(slideIndex);
			Slide ret = doc.showDoc.getSlide(slidePosition);
			// Returns the slide only when this call loaded it; an already loaded slide yields
			// null, and the callback then sends no notification.
			if (ret.empty) {
				ret.load();
				return ret;
			}
			return null;
		}
	}
	
	/**
	 * constructor.
	 */
	public SlideViewManager(ShowActivity context) {
		activity = context;

		slideViews = new ConcurrentHashMap<Integer, SlideView>();
		pictures = new ConcurrentHashMap<Integer, Bitmap>();

		// loaders and callbacks for picture and slide loading.
        final PictureLoader pictureLoader = new PictureLoader();
		final PictureLoadCallback pictureLoadCallback = new PictureLoadCallback();
		// Both caches are created with the same limit of 19.
		pictureCache = new PictureCache<SlideReplayHolder>(context, pictureLoader, pictureLoadCallback, 19);
		
		final SlideLoader slideLoader = new SlideLoader();
		final SlideLoadCallback slideLoadCallback = new SlideLoadCallback();
		slideCache = new ConcurrentSlideCache<Slide>(context, 
				slideLoader, slideLoadCallback, 19);
		
		// Registers for document changes only after both caches exist, since the listener uses
		// them.
		context.getDocumentState().changeListeners.add(this);

		loadingText = context.getResources().getText(R.string.msg_loading_asis).toString();
		
		// Small and large text metrics are measured once here; title metrics stay zero until
		// updateTitleMetrics runs.
		smallTextPaint.getTextBounds(loadingText, 0, loadingText.length(), smallTextBounds);
		FontMetrics fm1 = smallTextPaint.getFontMetrics();
		smallAscent = Math.abs(fm1.ascent);
		smallDescent = fm1.descent;
		
		largeTextPaint.getTextBounds(loadingText, 0, loadingText.length(), largeTextBounds);
		FontMetrics fm0 = largeTextPaint.getFontMetrics();
		largeAscent = Math.abs(fm0.ascent);
		largeDescent = fm0.descent;
		
		// The manager listens to its own notifications, so notifyDrawableChanged also reaches
		// onDrawableChanged.
		addChangeListener(this);
	}
	
	/**
	 * Gets <code>SlideView</code> hash map.
	 * @return <code>SlideView</code> hash map
	 */
	public final synchronized ConcurrentHashMap<Integer, SlideView> getSlideViews() {
		return slideViews;
	}
	
	/**
	 * Cancels the current slide loading and picture loading process(es).
	 */
	public final void cancelLoading() {
		slideCache.cancel();
		pictureCache.cancel();
	}
	
	/**
	 * Destroys this module.
	 */
	public final void destroy() {
		// An exception from one step skips the later steps and is only logged.
		try {
			if (pictureCache != null) {
				pictureCache.destroy();
			}
				
			if (slideCache != null) {
				slideCache.destroy();
			}
			
			if (slideViews != null) {
				slideViews.clear();
				slideViews = null;
			}
		} catch (Exception e) {
			TFLog.debug(TFLog.Category.SHOW, "Destroy failed! ignore."+e.toString());
		}
	}

	/**
	 * Gets <code>DocumentAccessor</code> object which contains current slide data.
	 * @return document accessor
	 */
	private DocumentAccessor getDocument() {
		return activity.getDocumentState().getSession().accessor;
	}
	
	/**
	 * Gets <code>SlideView</code> for the slide.
	 * If there is no view for this slide, new one will be created.
	 * 
	 * @param index - slide position.
	 * @return <code>SlideView</code> for this slide.
	 */
	public final SlideView getSlideViewForIndex(final int index) {
		final DocumentAccessor doc = getDocument();
		final int slideIndex = doc.getSlideIndex(index);
		final SlideView slideView = getOrCreateSlideView(slideIndex);
		return slideView;		
	}

	/**
	 * Creates new <code>SlideOverlay</code> to draw slide.
	 * @param context - <code>Context</code> object for render.
	 * @return <code>SlideOverlay</code> object to draw slide.
	 */
	public static SlideOverlay createSlideRenderer(Context context) {
		SlideOverlay overlay = null;
		overlay = new SlideOverlay(context);
		return overlay;
	}
	
	/**
	 * Loads the first slide or its picture.
	 */
	public final void loadFirstSlide() {
		// Position 0 is mapped to its slide index before loading.
		final int firstSlidePosition = 0;
		final int slideIndex = getSlideIndex(firstSlidePosition);
		final DocumentAccessor doc = getDocument();
		final Slide slide = doc.getSlideWithoutLoading(firstSlidePosition);
		// A slide with content goes straight to picture rendering; otherwise the slide itself is
		// loaded first.
		if (slide != null && !slide.empty) {
			this.loadPicture(slideIndex, false);
		} else {
			loadSlideAsync(slideIndex, false);
		}
	}

	/** last draw time */
	protected static long lastDrawTime;

	/**
	 * Pre-loads adjacent slides' pictures in one direction until the count is used up.
	 * 
	 * @param anchorPosition - slide position of current slide.
	 * @param forward - true if you want to pre-load in forward direction. 
	 * @param countLeft - number of slides to be loaded.
	 */
	public final synchronized void preloadAdjacent(
			final int anchorPosition, 
			final boolean forward,
			int	countLeft) {
		
		// Each call handles one slide and recurses with one less. A negative count never reaches
		// zero, so it then stops only at a document edge.
		if (countLeft == 0) {
			return;
		}
		int pos = -1;
		if (forward) {
			pos = anchorPosition+1;
			if (pos == getDocument().getSlideCount()) {
				return;
			}
		} else {
			pos = anchorPosition-1;
			if (pos == -1){
				return;
			}
		}
		int slideIndex = getSlideIndex(pos);
		// Slides that already have a picture are skipped, but the walk continues past them and
		// still uses up the count.
		if (slideIndex != -1 && !hasPicture(slideIndex)) {
			// if slide is empty, load it asynchronously.
			SlideView v = getOrCreateSlideView(slideIndex);
			// An empty slide must be loaded before its picture can be rendered.
			if (v.getSlide().empty) {
				loadSlideAsync(slideIndex, false);
			} else {
				loadPicture(slideIndex, false);
			}
		}
		preloadAdjacent(pos, forward, --countLeft);
	}
	
	// ================================================================
	// drawable change listener
	// ================================================================
	@Override
	public final void onDrawableChanged(DrawableChangeEvent e) {
		SlideView currSlideView = activity.getCurrentSlideView();
		int nType = e.getType();
		int slideIndex = e.getSlideIndex();
		switch (nType) {
		case 1:
			// Only the current slide view reacts; events for other slides are ignored here.
			if (currSlideView.slideIndex == slideIndex) {
				currSlideView.invalidate();
				currSlideView.refreshComment();
			}
			break;
		case 2:
		case 3:
			if (currSlideView.slideIndex == slideIndex) {
				currSlideView.invalidate();
				currSlideView.refreshComment();
			}
			break;
		case 4:
			// Type 4 is sent by the slide load callback, so this runs once the current slide has
			// finished loading.
			if (currSlideView.slideIndex == slideIndex) {
				activity.onSlideShowStarted();
			}
			break;
		default:
			break;
		}
	}
	// ================================================================
	// listeners
	// ================================================================
	// DocumentChangeListener
	@Override
	public final void onDocumentChanged(DocumentChangeEvent evt) {

		// Document changes are ignored while a slide show is running.
		if (SlideShowFlags.isRunning()) return;

		Slide slide = evt._slide;
		int slideIndex = slide.slideId;

		int nType = evt._nType;
		switch (nType) {
		case 1:
			reloadSlide(slideIndex, true); // async
			notifyDrawableChanged(2, slideIndex);
			break;
		case 2:
			reloadSlide(slideIndex, true); // async
			notifyDrawableChanged(2, slideIndex);
			break;
		case 4: 
		case 5: 
			notifyDrawableChanged(1, slideIndex);
			break;
		case 6:
			refreshSlide(slideIndex);
			notifyDrawableChanged(1, slideIndex);
			break;
		case 9:
			// A shape change of type 8 does not refresh the slide.
			if (evt._shapeChangeEvent.type != 8) {
				refreshSlide(slideIndex);
			}
			break;
		default:
			break;
		}
	}
	public final boolean hasPicture(int slideId) {
		SlideReplayHolder picture = pictureCache.getPicture(slideId);
		return picture != null;
	}

	public final SlideReplayHolder getPicture(int slideId) {
		return pictureCache.getPicture(slideId);
	}

	public final SlideReplayHolder getOrLoadPicture(int slideId, boolean renderPreview) {
		SlideReplayHolder picture = pictureCache.getPicture(slideId);
		if (picture == null) {
			SlideView sv = getOrCreateSlideView(slideId);
			loadPicture(slideId, renderPreview);
		}
		return picture;
	}
	
	/**
	 * Checks whether the picture cache holds the SlideReplayHolder. 
	 * @param holder
	 * @return returns true if it's contained, otherwise false. 
	 */
	public final boolean containsHolder(SlideReplayHolder holder){
		PictureCache<SlideReplayHolder> cache = pictureCache;
		SlideReplayHolder srh = null;
		// Compares by identity, checking loaded pictures first and then pending ones.
		for (int i = 0; i < cache.pictures.size(); i++) {
			SlideReplayHolder candidate = cache.pictures.get(cache.pictures.keyAt(i));
			if (candidate == holder) {
				srh = candidate;
				break;
			}
		}
		if (srh == null) {
			for (int i = 0; i < cache.pendingPictures.size(); i++) {
				SlideReplayHolder candidate = cache.pendingPictures.get(cache.pendingPictures.keyAt(i));
				if (candidate == holder) {
					srh = candidate;
					break;
				}
			}
		}
		return srh != null;
	}
	
	/**
	 * Recycles picture for given slide index.
	 * @param slideIndex -
	 */
	public final void recyclePicture(int slideIndex) {
		synchronized (pictures) {
			Bitmap bmp = (Bitmap) pictures.remove(slideIndex);
			if (bmp != null) {
				// return the bitmap to the shared pool for reuse
				SlideBitmapStorage storage = SlideBitmapStorage.getInstance();
				synchronized (storage.bitmapPool) {
					// A bitmap goes back to the pool only once and only if mutable, erased to
					// white so a reused bitmap starts blank.
					if (!storage.bitmapPool.contains(bmp) && bmp.isMutable()) {
						bmp.eraseColor(Color.WHITE);
						storage.bitmapPool.add(bmp);
					}
				}
			}
		}
	}
	
	public final boolean hasBitmap(int slideIndex) {
		return pictures.containsKey(slideIndex);
	}

	public final Bitmap getBitmap(int slideIndex) {
		Bitmap bmpCache = (Bitmap) pictures.get(slideIndex);
		if (bmpCache == null) {
			SlideReplayHolder picture = getPicture(slideIndex);
			if (picture != null) {
				Picture pic = picture.getPicture();
				if (pic != null) {
					// Renders the recorded picture into a pooled bitmap once and caches it until
					// the slide is evicted.
					Bitmap bmp = SlideBitmapStorage.getInstance().takeBitmap();
					Canvas c = new Canvas(bmp);
					c.drawPicture(pic);
	
					synchronized (pictures) {
						pictures.put(slideIndex, bmp);
					}
					bmpCache = bmp;
				}
			}
		}
		return bmpCache;
	}
	
	/**
	 * Evicts slide view picture.
	 * <br>
	 * It will be async. if async param is true. Otherwise, it will be sync.
	 * @param slideIndex
	 * @param async
	 */
	public final void evictSlide(int slideIndex, boolean async) {
		// Drops the recorded picture and also returns any rasterized bitmap for the slide to the
		// pool.
		pictureCache.removePicture(slideIndex, async);
		synchronized (pictures) {
			recyclePicture(slideIndex);
		}
	}	
	/**
	 * Reloads slide view picture.
	 * <br>
	 * It will be async. if async param is true. Otherwise, it will be sync.
	 * 
	 * @param slideIndex
	 * @param async
	 */
	public final void reloadSlide(int slideIndex, boolean async) {
		// The reload always uses the async picture path, whatever the eviction mode.
		evictSlide(slideIndex, async);
		loadPicture(slideIndex, true);
	}
	
	/**
	 * Returns the slideView which is peeked from the HashMap.(not removed)
	 * @param slideIndex
	 * @return slideView
	 */
	public final SlideView peekSlideView(int slideIndex){
		synchronized (slideViews){
			SlideView slideView = (SlideView) slideViews.get(slideIndex);
			return slideView;
		}
	}
	
	/**
	 * Gets existed <code>SlideView</code> or created in the stack if not.
	 * 
	 * @param slideIndex - zero-based slide index of the document.
	 * @return slideView which is got from <code>SlideViewManager</code> stack.
	 */
	public final SlideView getOrCreateSlideView(int slideIndex) {
		synchronized (slideViews) {

			SlideView slideView = (SlideView) slideViews.get(slideIndex);			
			if (slideView == null) {
				slideView = new SlideView(activity, slideIndex, this);

				// The lookup and insert happen under the map lock, so two callers cannot create
				// separate views for one index.
				slideViews.putIfAbsent(slideIndex, slideView);
			}
			return slideView;
		}
	}
	
	/**
	 * Updates current slide view and surrounding slide views. 
	 * Re-loads picture for current and an adjacent slide. 
	 * Sets the before slides picture of the affected views.
	 */
	public final void updateVisibleRange() {
		DocumentAccessor accessor = activity.getDocumentState().getSession().accessor;
		ShowDoc doc = accessor.showDoc;

		final int newSlidePosition = activity.getDocumentState().currentIndex;
		final int slideIndex = activity.getCurrentSlide().getSlideId();
		final SlideView v = peekSlideView(slideIndex);
		final SlideReplayHolder holder = pictureCache.getPicture(slideIndex);
		// The old picture is handed to the view before eviction so it still has something to draw
		// while the new one renders.
		if (holder != null) {
			v.setBeforeSlidesPicture(holder);
		}
		// The current slide is evicted synchronously and always re-rendered, even with no cached
		// picture.
		evictSlide(slideIndex, false);
		loadPicture(slideIndex, true);
		
		final int count = doc.getSlideCount();
		// The window runs from two slides before to five after the current position, clamped to
		// the document. For example, position 10 of 20 gives positions 8 to 14; position 1 of 4
		// gives 0 to 3.
		final int startIndex = Math.max(0, newSlidePosition - PRELOAD_SLIDES_PREV);
		final int endIndex = Math.min(
				newSlidePosition + PRELOAD_SLIDES_NEXT, count);
		for (int iterIndex = startIndex; iterIndex < endIndex; ++iterIndex) {
			int slideIdIter = doc.getSlide(iterIndex).getSlideId();
			if (slideIdIter == slideIndex) {
				continue;
			}
			SlideView v1 = peekSlideView(slideIdIter);
			// Only slides in the window that already have a view and a picture are re-rendered;
			// others are left for the preload paths.
			if (v1 != null && pictureCache.hasPicture(slideIdIter)) {
				final SlideReplayHolder secondPreLoadPicture = 
										pictureCache.getPicture(slideIdIter);
				if (secondPreLoadPicture != null) {
					v1.setBeforeSlidesPicture(secondPreLoadPicture);
				}
				evictSlide(slideIdIter, false);
				loadPicture(slideIdIter, false);
			}
		}
		
		// Pictures outside the window are dropped to bound memory; their views stay in the map.
		for (int index = 0; index < count; ++index) {
			if (index < startIndex || 
				endIndex <= index) {
				int slideIdIter = doc.getSlide(index).getSlideId();
				
				SlideView v2 = peekSlideView(slideIdIter);						
				if (v2 != null && pictureCache.hasPicture(slideIdIter)) {
					evictSlide(slideIdIter, false);
				}
			}
		}
	}
	
	/**
	 * Refreshes the slide.
	 * <br>
	 * Evicts current slide and reload it.
	 * 
	 * @param slideIndex
	 */
	public final void refreshSlide(int slideIndex) {
		evictSlide(slideIndex, false);
		loadPicture(slideIndex, true);
	}
	
	/**
	 * Queues slide loading unless it is already queued.
	 * <br>
	 * Does nothing if async is true.
	 * 
	 * @param slideIndex
	 * @param async
	 */
	private void loadSlideAsync(int slideIndex, boolean async) {
		// Index -1 and index 0 are never queued here.
		if (slideIndex == -1 || slideIndex == 0) {
			return;
		}
		// Nothing is queued when async is true, and a slide already queued is not requested twice.
		if (!async && !slideCache.isQueued(slideIndex)) {
			slideCache.request(slideIndex, async);
		}
	}
	
	/**
	 * Loads slides asynchronously by given ZeroBasedSlideIndex list.
	 * <br>
	 * Cancels the current slide loading and picture loading before that.
	 * @param visibleSlideIndices
	 */
	public final void loadSlides(ArrayList<Integer> visibleSlideIndices) {	
		// Cancels earlier work first, so only the given slides are queued afterwards.
		cancelLoading();		
		
		for (int iter = 0, last = visibleSlideIndices.size(); iter < last; ++iter) {
		
			final Integer slideIndexObj = (Integer) visibleSlideIndices.get(iter);
			int slideIndex = slideIndexObj.intValue();
			if (!hasPicture(slideIndex)) {
				SlideView sv = getOrCreateSlideView(slideIndex);
				Slide slide = sv.getSlide();
				// A null slide goes to the picture cache, not the slide cache.
				if (slide != null && slide.empty) {
					slideCache.request(slideIndex, false);
				} else {
					pictureCache.request(slideIndex, false);
				}
			}
		}
	}

	/**
	 * Adds <code>SlideDrawableChangeListener</code>.
	 * 
	 * @param listener
	 */
	public final void addChangeListener(DrawableChangeListener listener) {
		synchronized (changeListeners) {
			changeListeners.add(listener);
		}
	}
	
	/** previous preload count */
	private static final int PRELOAD_SLIDES_PREV = 2;
	
	/** next preload count */
	private static final int PRELOAD_SLIDES_NEXT = 5;
	
	/**
	 * Notifies <code>SlideDrawableChangeListener</code> of specific 
	 * type of event and target slide index.
	 * 
	 * @param type - type of the change.
	 * @param slideIndex - zero-based slide index of the document.
	 */
	protected final void notifyDrawableChanged(final int type, final int slideIndex) {
		// Listeners run on the calling thread while the list lock is held.
		synchronized (changeListeners) {
			DrawableChangeEvent evt = new DrawableChangeEvent(this, type, slideIndex);
			Iterator<DrawableChangeListener> listenersIter = changeListeners.iterator();
			while (listenersIter.hasNext()) {
				((DrawableChangeListener) listenersIter.next()).onDrawableChanged(evt);
			}
		}
	}

	/**
	 * Returns slide count.
	 * <br>
	 * 0 if there is no document.
	 * @return slide count
	 */
	public final int getSlideCount() {
		DocumentAccessor doc = getDocument();
		if (doc != null) {
			return doc.getSlideCount();
		} else {
			return 0;
		}
	}

	/**
	 * Renders slide into the recording canvas of the holder.
	 *
	 * @return true if the slide was drawn successfully.
	 */
	private boolean renderSlide(
			Slide slide, SlideOverlay overlay, final float scale, final SlideReplayHolder holder) {
		boolean compiled = false;
		if (slide == null) {
			return false;
		}
		Canvas canv = null;
		try {
			// The start time is shared and static; it is used only to time this draw in the log
			// line.
			lastDrawTime = System.currentTimeMillis();
			if (holder.replay != null) {
				canv = (Canvas) holder.replay.canvas;
			}
			if (canv != null) {
				// Each begin is paired with the end in the finally block whenever a canvas was
				// obtained.
				CanvasHelper.begin((byte)2, canv);
				canv.scale(scale, scale);
				compiled = overlay.draw(canv, slide, false);
				TFLog.warn(TFLog.Category.SHOW, 
						" drawSlide:" + getDocument().getSlidePosition(slide.slideId) 
						+ " " + (System.currentTimeMillis() - lastDrawTime) + " ms."
						+ "  - success : " + compiled);				
			}
		} catch (Exception e) {
			TFLog.error(TFLog.Category.SHOW, "renderSlidePicture " + e);
		} finally {
			if (canv != null) {
				CanvasHelper.end(canv);
			}
		}
		// Stays false on any exception or when the holder has no recording canvas.
		return compiled;
	}
	
	/**
	 * Resets manager's all registered views and models.
	 */
	public final void reset() {
		Enumeration<Integer> keys = slideViews.keys();
		while (keys.hasMoreElements()) {
			int key = (Integer)keys.nextElement();
			// Pictures are evicted before the views are cleared, since eviction is keyed by the
			// views' indices.
			evictSlide(key, true);
		}
		slideViews.clear();
		
		// The current and preview views are rebuilt on the UI thread after the maps are emptied.
		activity.postToUiThread(new Runnable(){

			public void run() {
				SlideView currentSlideView = activity.getCurrentSlideView();
				activity.showSlideView(currentSlideView, true);
				
				PreviewSlideView previewSlideView = activity.getPreviewSlideView();
				if (previewSlideView.getVisibility() == View.VISIBLE) {
					previewSlideView.update(-1, -1);
				}
			}
		});
	}

	/** <code>Paint</code> for drawing background */
	private static Paint backgroundPaint;
	/** <code>Paint</code> for drawing loading text */
	private static Paint titlePaint;
	/** <code>Paint</code> for drawing small text */
	public static Paint smallTextPaint;
	/** <code>Paint</code> for drawing large text */
	public static Paint largeTextPaint;
	
	/** <code>Rect</code>s for text bounds */
	private Rect titleBounds = new Rect();
	public Rect smallTextBounds = new Rect();
	public Rect largeTextBounds = new Rect();
	/** <code>String</code>s for title placeholder */
	private final String loadingText;
	/** <code>float</code>s for font metrics of the loading text */
	private float titleAscent;
	private float titleDescent;
	public float smallAscent;
	public float smallDescent;
	public float largeAscent;
	public float largeDescent;

	static {
		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Style.FILL);
		backgroundPaint.setColor(Color.WHITE);
		final int textColor = Color.rgb(55, 55, 55);

		titlePaint = new Paint();
		titlePaint.setAntiAlias(true);
		titlePaint.setTextSize(20f);
		titlePaint.setColor(textColor);

		smallTextPaint = new Paint();
		smallTextPaint.setAntiAlias(true);
		smallTextPaint.setTextSize(15f);
		smallTextPaint.setColor(textColor);

		largeTextPaint = new Paint();
		largeTextPaint.setAntiAlias(true);
		largeTextPaint.setTextSize(30f);
		largeTextPaint.setColor(textColor);
	}
	
    /**
     * Draws placeholder for a slide.
     * 
     * @param canv - <code>Canvas</code> to draw on.
     * @param bounds - <code>Rect</code> for bounds of slide.
     * @param slideIndex - zero-based slide index that is being drawn.
     * @param currentSlide - if it's the current slide.
     */
    public final void drawPlaceholder(
    		Canvas canv, Rect bounds, int slideIndex, boolean currentSlide) {
    	
    	drawPlaceholder(canv, bounds, titleBounds, titlePaint, 
    					titleAscent, titleDescent, slideIndex, currentSlide);
    }
    
    /**
     * Draws placeholder for a slide.
     * 
     * @param canv - <code>Canvas</code> to draw on.
     * @param bounds - <code>Rect</code> for bounds of slide.
     * @param textBounds - <code>Rect</code> for bounds of <code>String</code>.
     * @param paint - <code>Paint</code> to draw.
     * @param ascent - ascent value of given <code>Paint</code>.
     * @param descent - descent value of given <code>Paint</code>.
     * @param slideIndex - zero-based slide index that is being drawn.
     * @param currentSlide - if it's the current slide.
     */
    public void drawPlaceholder(
    		Canvas canv, 
    		Rect bounds, 
    		Rect textBounds, Paint paint,
    		float ascent, 
    		float descent,  
    		int slideIndex, 
    		boolean currentSlide) {
    	
    	canv.drawRect(bounds, backgroundPaint);
    	// Text is drawn only for the current slide and not for slide index -1 or 9999; other cases
    	// get just the white background.
    	if (slideIndex != -1 && slideIndex != 9999 && currentSlide) {
			// Centers the text horizontally. For example, a slide 400 wide at left 0 with text 101
			// wide gives x = (400 - 101) / 2 = 149.
			int stringXPos = bounds.left + 
					(int) (bounds.width() - textBounds.width() ) / 2;
			// Centers the text box vertically, then shifts by ascent minus descent to place the
			// baseline.
			int stringYPos = (int) (bounds.top +
					(bounds.height() - textBounds.height()) / 2 + ascent - descent);
			canv.drawText(loadingText, stringXPos, stringYPos, paint);
    	}
    }		
    
    /**
     * Gets slide position from slide index.
     * @param slideIndex - zero-based slide index of the document.
     * @return slide position.
     */
    public final int getSlidePosition(int slideIndex) {
    	return activity.getDocumentState().getSession().accessor.getSlidePosition(slideIndex);
    }
    
    /**
     * Gets slide index from slide position.
     * @param slidePosition - slide position.
     * @return - zero-based slide index of the document.
     */
    public final int getSlideIndex(int slidePosition) {
    	return activity.getDocumentState().getSession().accessor.getSlideIndex(slidePosition);
    }
    
	@Override
	public void releaseMemory() {
	}

	/**
	 * Updates title metrics.
	 */
	public final void updateTitleMetrics() {
		ShowActivity context = activity;
		SlideBitmapStorage bs = SlideBitmapStorage.getInstance();
		// The title text size follows the bitmap width; a width of 800 gives a size of 32.
		final float textSize = bs.bitmapSize.width / 25;

		titlePaint.setTextSize(textSize);
		titlePaint.getTextBounds(loadingText, 0, loadingText.length(), titleBounds);
		FontMetrics fm1 = titlePaint.getFontMetrics();
		titleAscent = Math.abs(fm1.ascent);
		titleDescent = fm1.descent;
		
		// Layout is requested only when a document is present.
		if (activity.getDocumentState().getSession().accessor != null) {
			activity.getCurrentSlideView().requestLayout();
		}
	}

	/**
	 * Loads slide picture for slide view.
	 * <br>
	 * Loads slide first before rendering if slide is empty.
	 * <br>
	 * Draws slide if slide picture cache does not have slide view picture.
	 * 
	 * @param slideIndex
	 */
	public final void loadPicture(final int slideIndex, final boolean async) {
		// Index -1 and index 0 never load a picture.
		if (slideIndex == -1 ||
			slideIndex == 0) {
			return;
		}

		SlideView slideView = getOrCreateSlideView(slideIndex);
		Slide s = slideView.getSlide();
		if (s != null) {
			// An empty slide is loaded first; its picture is not requested in this call.
			if (s.empty) {
			
				loadSlideAsync(slideIndex, async);
			} else if (!pictureCache.isQueued(slideIndex)) {
				pictureCache.load(slideIndex, async, false);
			}
		}
	}
}
