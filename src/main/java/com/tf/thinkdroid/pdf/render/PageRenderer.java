/*
 * Keeps one rectangle per page, built by layoutPages from the document's page sizes at scaleX.
 * Every lookup (page rectangle, page at a point, offsets, fit zooms) reads those rectangles, and
 * computeSize rebuilds them when the page count has changed. render picks the current page from
 * the scroll position and asks the document for it. draw then paints each visible page's cached
 * bitmap, or white paper with a message, into a reused frame bitmap and copies that frame to the
 * target canvas. Page mode replaces the current page's rectangle with one sized for reflowed text
 * and moves the pages after it. The second constructor only draws items onto a supplied canvas,
 * through setup and render.
 */
package com.tf.thinkdroid.pdf.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.tf.thinkdroid.pdf.blocker.BlockItem;
import com.tf.thinkdroid.pdf.blocker.PageLayout;
import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;

import java.util.Vector;

/**
 * The view's page layout and drawing: it lays the document's pages out one after another (down
 * in the vertical layout, across in the horizontal one, or one page at a time in page mode) at
 * the view's scale, tells where each page stands, asks the document's render thread for the
 * pages that the view shows and draws their bitmaps into the view's frame.
 *
 * Positions are view pixels in the laid-out document; a zoom is in hundredths of a percent
 * (10000 is 100 %) and a scale in percent, at the screen's resolution.
 */
public class PageRenderer {
	/** Layout flags (the view's layout codes: 131073 continuous and 131074 page by page down, 65538 across): pages down, pages across. */
	public static final int LAYOUT_VERTICAL = 0x20000;
	public static final int LAYOUT_HORIZONTAL = 0x10000;

	public PdfDocumentRenderer document;
	private PdfRenderListener listener;
	private int dpi;
	public int colorMode;
	public int scrollMode;
	public int layoutMode;
	public int backgroundColor;
	public Drawable drawable;

	public int viewWidth;
	public int viewHeight;
	public int viewportWidth;
	public int viewportHeight;
	public int scaleX = 100;
	public int scaleY = 100;
	public int rotation;
	public int orientation;
	public int pageGapX = 8;
	public int pageGapY = 8;
	/** The current page's top-left on the view when the view shows the page from its start (RenderView.calcView places the page by it when the view changes between reflow and the original view). */
	public int pageOffsetX;
	public int pageOffsetY;
	public int docWidth;
	public int docHeight;
	/** The current page's size in page units (points), as its /Rotate turns it. */
	public int pageWidth = 612;
	public int pageHeight = 792;
	public int currentPage = 1;
	public boolean fitPage;
	public boolean pageMode;
	/** In page mode, the current page's text reflowed: its words, placed in its rectangle past a gap. */
	public Vector<BlockItem> reflowed;
	public int zoomMode;

	/**
	 * The scroll position: the view's top-left corner in layout pixels, which draw subtracts from
	 * every page rectangle.
	 */
	public PdfPoint scrollPos = new PdfPoint();
	public PdfPoint origin = new PdfPoint();
	/** The current page's top-left on the view (positive while the page starts inside it; gotoPage keeps it on the page it goes to). */
	public int offsetX;
	public int offsetY;

	public Bitmap bitmap;
	public Bitmap frontBuffer;
	public Bitmap backBuffer;
	public Object pageCache;
	/**
	 * Areas to repaint; draw clears them after it redraws the whole frame.
	 */
	public Vector<IntRect> dirtyRects = new Vector<IntRect>();
	public boolean annotsShown = true;
	public int annotationCount;
	public int invalidatedPage;
	/** 1 while a page is loading. */
	public int loadState;
	public boolean needsRedraw = true;

	/** Asked of the render thread: 2 to stop. */
	public int command;
	public boolean closing;
	public Thread renderThread;

	/** Drawing onto a given canvas (annotations on a thumbnail): the scale from page units and the origin. */
	public float renderScale = 1f;
	public PdfPoint renderOrigin = new PdfPoint();
	private Canvas canvas;
	public Paint paint;
	private IntRect clip;
	public PageAnnotation options;
	public DisplayColors colors;

	/** Each page's rectangle in the layout, index page - 1. */
	private IntRect[] pageRects = new IntRect[0];

	public PageRenderer(PdfRenderListener listener, PdfDocumentRenderer document, int resolutionX, int resolutionY, int dpi,
			int scrollbarSize, int colorMode, int layoutMode, int scrollMode, int backgroundColor, Drawable background, int viewFlags) {
		this.listener = listener;
		this.document = document;
		// A non-positive dpi falls back to 160, so the page-size and reflow arithmetic never works
		// with a zero or negative resolution.
		this.dpi = dpi > 0 ? dpi : 160;
		this.colorMode = colorMode;
		this.layoutMode = layoutMode;
		this.scrollMode = scrollMode;
		this.backgroundColor = backgroundColor;
		this.drawable = background;
		// The scrollbar's size is taken off both axes before the layout, so pages are centred in
		// the space left beside the scrollbars.
		setViewSize(resolutionX - scrollbarSize, resolutionY - scrollbarSize);
		layoutPages();
	}

	/** A renderer that draws onto the given canvas, as annotations are drawn onto a page's bitmap. */
	public PageRenderer(Canvas canvas, Paint paint, DisplayColors colors) {
		this.canvas = canvas;
		this.paint = paint;
		this.colors = colors;
	}

	public Canvas getCanvas() {
		return canvas;
	}

	/** Maps page units of a page srcWidth wide onto dstWidth pixels at (x, y), drawing inside clip. */
	public void setup(int dstWidth, int srcWidth, int x, int y, IntRect clip, PageAnnotation options) {
		// Example: a page 612 units wide drawn 1224 pixels wide gives a scale of 2; a zero source
		// width keeps the scale at 1 instead of dividing by zero.
		this.renderScale = srcWidth > 0 ? (float) dstWidth / srcWidth : 1f;
		this.renderOrigin = new PdfPoint(x, y);
		this.clip = clip;
		this.options = options;
	}

	public void render(int dstWidth, int srcWidth, int x, int y, IntRect clip, PageAnnotation options) {
		setup(dstWidth, srcWidth, x, y, clip, options);
		// The clip is applied without a save, so it stays in force on this canvas for every item
		// drawn afterwards.
		if (canvas != null && clip != null) {
			canvas.clipRect(clip.x, clip.y, clip.x + clip.width, clip.y + clip.height);
		}
	}

	public int getPageCount() {
		return document == null ? 0 : document.getPageCount();
	}

	public void setViewSize(int width, int height) {
		// A zero or negative size (a view not yet measured) is ignored and the old size is kept.
		if (width <= 0 || height <= 0) {
			return;
		}
		if (width != viewWidth || height != viewHeight) {
			viewWidth = viewportWidth = width;
			viewHeight = viewportHeight = height;
			// Dropping the frame bitmap makes draw create one at the new size; the whole new area
			// is marked dirty.
			bitmap = null;
			dirtyRects.addElement(new IntRect(0, 0, width, height));
		}
	}

	public void setBackground(Drawable background) {
		this.drawable = background;
	}

	public int zoomToScale(int zoom) {
		// Zoom is in hundredths of a percent and scale in whole percent: 15000 gives 150, and
		// anything below 200 gives 1, so a layout never uses a zero scale.
		return Math.max(1, zoom / 100);
	}

	public boolean isVerticalLayout() {
		// A layout mode with neither bit set lays the pages down.
		return (layoutMode & LAYOUT_HORIZONTAL) == 0;
	}

	public boolean isPageMode() {
		return pageMode;
	}

	public int getZoomMode() {
		return zoomMode;
	}

	/** In page mode each page is fitted on its own: fit page (1) unless it is wider than high (fit width, 2). */
	public int getPageZoomMode(int page) {
		PageSize size = pageSize(page, 100);
		// A square page counts as fit page.
		return size.width > size.height ? 2 : 1;
	}

	/** A page's size at a scale in percent, turned by the view's rotation. */
	private PageSize pageSize(int page, int scale) {
		// The long product keeps dpi times scale from overflowing; 160 dpi at 150 % asks for 240
		// pixels per inch.
		int res = (int) ((long) dpi * scale / 100);
		PageSize size = document.getPageSize(page, res, res);
		// A quarter turn of the view swaps width and height, so all of the layout below works with
		// turned pages.
		if (rotation == 90 || rotation == 270) {
			return new PageSize(size.height, size.width);
		}
		return size;
	}

	/** Lays every page out at scaleX, centred across the other axis, with the gaps between. */
	public void layoutPages() {
		int count = getPageCount();
		IntRect[] rects = new IntRect[count];
		// along walks the layout axis, starting after one leading gap; across tracks the largest
		// page size on the other axis.
		int along = isVerticalLayout() ? pageGapY : pageGapX;
		int across = 0;
		for (int i = 0; i < count; i++) {
			PageSize size = pageSize(i + 1, scaleX);
			rects[i] = isVerticalLayout() ? new IntRect(0, along, size.width, size.height) : new IntRect(along, 0, size.width, size.height);
			// Example, vertical with 8-pixel gaps and two 600×800 pages: they land at y 8 and 816,
			// and along ends at 1624, the trailing gap included.
			along += (isVerticalLayout() ? size.height + pageGapY : size.width + pageGapX);
			across = Math.max(across, isVerticalLayout() ? size.width : size.height);
		}
		int viewAcross = isVerticalLayout() ? viewWidth : viewHeight;
		// The cross extent is the widest page plus a gap on each side, but never smaller than the
		// view, so small pages are centred in the view.
		int extent = Math.max(across + 2 * (isVerticalLayout() ? pageGapX : pageGapY), viewAcross);
		for (IntRect r : rects) {
			if (isVerticalLayout()) {
				// Integer halving: a 600-wide page in a 1080 extent gets x 240.
				r.x = (extent - r.width) / 2;
			} else {
				r.y = (extent - r.height) / 2;
			}
		}
		pageRects = rects;
		// along gives the document's length on the layout axis, and extent gives its cross size.
		docWidth = isVerticalLayout() ? extent : along;
		docHeight = isVerticalLayout() ? along : extent;
	}

	/**
	 * Page mode (the view's reflow): the page alone, its text reflowed at the page zoom's scale (or
	 * the fitted page's) to the view's width, which the page's rectangle takes, as high as the
	 * text (at least the view); without text (not read yet, or none) the page stays as it is.
	 */
	public void layoutPageMode(int pageZoom, int page, int w, int h, boolean pagesReady, boolean refresh) {
		// layoutPages below rebuilds every rectangle from the page sizes, so the reflow changes
		// made here start from plain rectangles and never pile up across calls.
		pageMode = true;
		currentPage = page;
		setViewSize(w, h);
		// Fit page or a non-positive zoom uses the zoom that fits this page in the view; both axes
		// get the same scale.
		scaleX = scaleY = fitPage || pageZoom <= 0 ? zoomToScale(pageFitZoom(page)) : zoomToScale(pageZoom);
		layoutPages();
		PageLayout layout = document != null ? document.getLayout(page) : null;
		// Only text that is not blank is reflowed. The line width leaves two gaps on each side,
		// and dpi*scaleX/7200 turns points into pixels at the scale: 160 dpi at 100 % gives about
		// 2.22.
		reflowed = layout != null && layout.getText().trim().length() > 0 ? layout.reflow(viewWidth - 4 * pageGapX, dpi * scaleX / 7200f) : null;
		if (reflowed != null && page <= pageRects.length) {
			// The last word's first box gives the bottom of the reflowed text.
			IntRect last = reflowed.lastElement().elements.firstElement();
			IntRect r = pageRects[page - 1];
			// Height is the text plus a gap above and below, but at least the view less two gaps:
			// text ending at 500 with 8-pixel gaps in a 1920-high view gives 1904.
			int height = Math.max(last.y + last.height + 2 * pageGapY, viewHeight - 2 * pageGapY);
			int width = viewWidth - 2 * pageGapX;
			// The pages after this one move along the layout by as much as the rectangle grew, so
			// the gaps between pages are kept.
			for (int i = page; i < pageRects.length; i++) {
				if (isVerticalLayout()) {
					pageRects[i].y += height - r.height;
				} else {
					pageRects[i].x += width - r.width;
				}
			}
			if (isVerticalLayout()) {
				docHeight += height - r.height;
			} else {
				docWidth += width - r.width;
				// In the across layout the document must also be high enough for the taller
				// reflowed page.
				docHeight = Math.max(docHeight, r.y + height + pageGapY);
			}
			// The page's new rectangle spans the view less a gap on each side; in the vertical
			// layout it starts one gap in from the left.
			pageRects[page - 1] = new IntRect(isVerticalLayout() ? pageGapX : r.x, r.y, viewWidth - 2 * pageGapX, height);
		}
		updateVisibleArea();
		if (refresh) {
			invalidateAll();
		}
	}

	public void computeSize() {
		// Only a changed page count forces a new layout; zoom or size changes need an explicit
		// layoutPages.
		if (pageRects.length != getPageCount()) {
			layoutPages();
		}
	}

	public void refreshPages() {
		invalidateAll();
		render(null, scrollPos, null, true, false);
	}

	public void updateBounds() {
		computeSize();
		updateVisibleArea();
	}

	/** The current page's visible part, from the scroll position. */
	public void updateVisibleArea() {
		// A copy, so later changes to scrollPos don't move origin.
		origin = new PdfPoint(scrollPos);
		IntRect r = getPageRect(currentPage, false);
		// The size at 72 dpi is the page's size in points; without a size, the last known page
		// size stays.
		PageSize points = document != null ? document.getPageSize(currentPage, 72, 72) : null;
		if (points != null && points.width > 0 && points.height > 0) {
			pageWidth = points.width;
			pageHeight = points.height;
		}
		PdfPoint start = pageOffset(currentPage);
		// In the vertical layout, start is (0, page top less one gap), so pageOffsetX is the
		// page's x and pageOffsetY is one gap.
		pageOffsetX = r.x - start.x;
		pageOffsetY = r.y - start.y;
		// The page's corner on the screen now: scrolling 900 down past a page at y 816 gives -84.
		offsetX = r.x - scrollPos.x;
		offsetY = r.y - scrollPos.y;
	}

	/** A page's rectangle in the layout (a copy); with gap, grown by the gaps around it. */
	public IntRect getPageRect(int page, boolean withGap) {
		computeSize();
		// An out-of-range page gets an empty rectangle rather than an error.
		if (page < 1 || page > pageRects.length) {
			return new IntRect();
		}
		// A copy, so callers may change it without touching the layout.
		IntRect r = new IntRect(pageRects[page - 1]);
		if (withGap) {
			r.x -= pageGapX;
			r.y -= pageGapY;
			r.width += 2 * pageGapX;
			r.height += 2 * pageGapY;
		}
		return r;
	}

	public IntRect getPageBounds(int page, boolean withGap) {
		return getPageRect(page, withGap);
	}

	public PageBlock getPageBlock(int page, boolean withGap) {
		return new PageBlock(page, getPageRect(page, withGap));
	}

	/** The page under the middle of the view at pos (the scroll position when null): the nearest one along the layout. */
	public int getPageAt(PdfPoint pos) {
		computeSize();
		if (pos == null) {
			pos = scrollPos;
		}
		// The test point is the middle of the view along the layout axis, and each page owns its
		// rectangle plus the gap after it. With 800-high pages at y 8 and 816 and 8-pixel gaps,
		// scroll 500 in an 800-high view tests 900, which is past 816, so page 2.
		int at = isVerticalLayout() ? pos.y + viewHeight / 2 : pos.x + viewWidth / 2;
		for (int i = 0; i < pageRects.length; i++) {
			IntRect r = pageRects[i];
			int end = isVerticalLayout() ? r.y + r.height + pageGapY : r.x + r.width + pageGapX;
			if (at < end) {
				return i + 1;
			}
		}
		// A point past the last page gives the last page; no pages gives 1.
		return Math.max(1, pageRects.length);
	}

	/** The page under a point of the view (a touch's x and y), or under its middle when null. */
	public int pageAt(PdfPoint pos) {
		// Shifts the scroll position so that the view's middle falls on the touched point, which
		// getPageAt then tests.
		return getPageAt(pos == null ? null : new PdfPoint(scrollPos.x + pos.x - viewWidth / 2, scrollPos.y + pos.y - viewHeight / 2));
	}

	public PdfPoint getDocumentSize() {
		computeSize();
		return new PdfPoint(docWidth, docHeight);
	}

	/** What the view scrolls over: the laid-out pages, in page mode too (a page turn scrolls to the next page, RenderView.scrollPageIntoView). */
	public PdfPoint getContentSize() {
		return getDocumentSize();
	}

	/** The scroll position that shows a page from its start. */
	private PdfPoint pageOffset(int page) {
		IntRect r = getPageRect(page, true);
		// The gap-grown rectangle puts the offset one gap before the page, on the layout axis
		// only; the cross axis stays 0.
		return isVerticalLayout() ? new PdfPoint(0, r.y) : new PdfPoint(r.x, 0);
	}

	public PdfPoint getFirstPageOffset() {
		return pageOffset(1);
	}

	public PdfPoint getLastPageOffset() {
		return pageOffset(getPageCount());
	}

	/** The offset of the page after the one that starts at offset, or null after the last. */
	public PdfPoint getNextPageOffset(PdfPoint offset) {
		// Moves offset back half a view and forward one gap, so that getPageAt tests the first
		// pixel of the page that starts there; the page after it is the next one.
		int page = getPageAt(new PdfPoint(offset.x - viewWidth / 2 + pageGapX, offset.y - viewHeight / 2 + pageGapY)) + 1;
		if (page > getPageCount()) {
			return null;
		}
		PdfPoint next = pageOffset(page);
		// A next offset that does not move forward gives null.
		return (isVerticalLayout() ? next.y > offset.y : next.x > offset.x) ? next : null;
	}

	/** The position a screen further (reflowed text scrolls by screens), or null at the end. */
	public PdfPoint nextScreen(PdfPoint pos) {
		// Screens move only along y, by a whole view height; the result is null once the next
		// screen would start at or beyond the content's end.
		int y = pos.y + viewHeight;
		return y < getContentSize().y ? new PdfPoint(pos.x, y) : null;
	}

	public PdfPoint previousScreen(PdfPoint pos) {
		// Null at the top; otherwise one view height back, clamped at 0.
		return pos.y > 0 ? new PdfPoint(pos.x, Math.max(0, pos.y - viewHeight)) : null;
	}

	/** The zoom at which a page's width fills the view. */
	public int fitWidthZoom(int page) {
		PageSize size = pageSize(page, 100);
		// Sizes are read at 100 %, so the result is a zoom: a 1360-pixel-wide page in a 1080-wide
		// view with 8-pixel gaps gives 1064*10000/1360 = 7823.
		return size.width <= 0 ? 10000 : (int) ((long) (viewWidth - 2 * pageGapX) * 10000 / size.width);
	}

	/** The zoom at which a whole page fits in the view. */
	public int pageFitZoom(int page) {
		PageSize size = pageSize(page, 100);
		if (size.width <= 0 || size.height <= 0) {
			return 10000;
		}
		// The smaller of the width and height zooms wins, so the whole page shows.
		return Math.min(fitWidthZoom(page), (int) ((long) (viewHeight - 2 * pageGapY) * 10000 / size.height));
	}

	public int fitPageZoom() {
		return pageFitZoom(currentPage);
	}

	/** The zoom at which every page fits in the view. */
	public int fitZoom() {
		int zoom = Integer.MAX_VALUE;
		for (int page = 1; page <= getPageCount(); page++) {
			zoom = Math.min(zoom, pageFitZoom(page));
		}
		// No pages gives 100 %.
		return zoom == Integer.MAX_VALUE ? 10000 : zoom;
	}

	/** The zoom at which a page shows at its printed size on the screen. */
	public int getActualSizeZoom() {
		return 10000;
	}

	/** The zoom at which the current page's height fills the view. */
	public int getFitHeightZoom() {
		PageSize size = pageSize(currentPage, 100);
		return size.height <= 0 ? 10000 : (int) ((long) (viewHeight - 2 * pageGapY) * 10000 / size.height);
	}

	/** The zoom at which an area of width x height view pixels, at the present scale, fills the view. */
	public int getFitZoom(int width, int height) {
		if (width <= 0 || height <= 0) {
			// scaleX*100 is the current zoom, scaled by the view-to-area ratio on the tighter
			// axis: at 100 %, an area of 540 by 480 in a 1080 by 1920 view gives min(20000, 40000)
			// = 20000.
			return scaleX * 100;
		}
		return (int) Math.min((long) scaleX * 100 * viewWidth / width, (long) scaleX * 100 * viewHeight / height);
	}

	public int getMinZoom() {
		// Never above 100 %, even when every page fits at a larger zoom.
		return Math.min(fitZoom(), 10000);
	}

	/** The pages stand across (RenderView's isPdfReady: its callers move along x from page to page, y in a page). */
	public boolean isReady() {
		return !isVerticalLayout();
	}

	/** True while a page that the view shows has no bitmap yet. */
	public boolean isBusy() {
		return loadState == 1;
	}

	public void setNeedsRedraw(boolean redraw) {
		needsRedraw = redraw;
	}

	public void invalidateAll() {
		// Besides marking the whole view dirty, this makes the next render request force a new
		// rendering of the page.
		dirtyRects.addElement(new IntRect(0, 0, viewWidth, viewHeight));
		needsRedraw = true;
	}

	/** Forgets what was drawn; with reload, the pages are drawn again by the render thread. */
	public void reset(boolean reload) {
		invalidateAll();
		if (reload && document != null) {
			document.clearCachedPages();
		}
	}

	public void refresh(boolean reload) {
		reset(reload);
	}

	public void clearCache(boolean all) {
		if (all && document != null) {
			document.clearCachedPages();
		}
		// Drops the frame and both buffer references, so draw makes a new frame bitmap.
		bitmap = null;
		frontBuffer = backBuffer = null;
		invalidateAll();
	}

	/** Asks the render thread for the page that the view at pos shows. */
	public void render(Object target, PdfPoint pos, String message, boolean refresh, boolean withText) {
		if (document == null || closing) {
			return;
		}
		if (pos != null) {
			scrollPos = new PdfPoint(pos);
		}
		// The current page is recomputed from the scroll position before each request.
		currentPage = getPageAt(scrollPos);
		updateVisibleArea();
		// The renderer stays busy until draw finds a bitmap; a page already cached leaves
		// loadState as it was.
		if (document.getCachedBitmap(currentPage) == null) {
			loadState = 1;
		}
		// needsRedraw is passed once and then cleared, so only the first request after an
		// invalidation forces a new rendering.
		document.requestPage(currentPage, dpi, dpi, viewWidth, viewHeight, scaleX, scaleY, refresh || needsRedraw, withText);
		needsRedraw = false;
	}

	/**
	 * Draws the pages that the view at pos shows into the view's frame (bitmap) and the frame onto
	 * the canvas: a page's bitmap from the render thread fills its rectangle; a page still without
	 * one is paper with the message (render asks for the page that the view shows).
	 */
	public void draw(Canvas target, PdfPoint pos, String message, boolean showContents, boolean continuous) {
		if (viewWidth <= 0 || viewHeight <= 0 || document == null) {
			return;
		}
		if (pos != null) {
			scrollPos = new PdfPoint(pos);
		}
		// The frame bitmap is reused between calls and made afresh only when it was dropped
		// (setViewSize, clearCache) or recycled.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		}
		frontBuffer = bitmap;
		Canvas frame = new Canvas(bitmap);
		// The background drawable, stretched over the view, takes precedence over backgroundColor.
		if (drawable != null) {
			drawable.setBounds(0, 0, viewWidth, viewHeight);
			drawable.draw(frame);
		} else {
			frame.drawColor(backgroundColor);
		}
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		boolean loading = false;
		// Page mode draws only the current page; otherwise every page is tested against the view.
		int first = pageMode ? currentPage : 1;
		int last = pageMode ? currentPage : getPageCount();
		for (int page = first; page <= last; page++) {
			IntRect r = getPageRect(page, false);
			// The page rectangle in view coordinates: its layout position less the scroll
			// position.
			Rect dst = new Rect(r.x - scrollPos.x, r.y - scrollPos.y, r.x + r.width - scrollPos.x, r.y + r.height - scrollPos.y);
			if (!Rect.intersects(dst, new Rect(0, 0, viewWidth, viewHeight))) {
				continue;
			}
			Bitmap page_ = showContents ? document.getCachedBitmap(page) : null;
			// the render thread recycles a page's bitmap under its lock (PageCache.recycle): it stays whole while drawn
			synchronized (page_ != null ? page_ : this) {
				// Reflowed text replaces the page's bitmap even when one is cached.
				if (pageMode && reflowed != null) {
					drawReflowed(frame, dst);
				} else if (page_ != null && !page_.isRecycled()) {
					frame.drawBitmap(page_, null, dst, p);
				} else {
					p.setColor(Color.WHITE);
					frame.drawRect(dst, p);
					if (message != null) {
						drawMessage(frame, dst, message);
					}
					// Any page drawn without a bitmap sets loadState to 1, which isBusy reports.
					loading = true;
				}
			}
		}
		loadState = loading ? 1 : 0;
		// Everything marked dirty is covered by this full redraw.
		dirtyRects.removeAllElements();
		if (target != null) {
			target.drawBitmap(bitmap, 0, 0, null);
		}
	}

	/** The reflowed words on paper in the page's place: each word's text as high as its box, on its line's bottom. */
	private void drawReflowed(Canvas frame, Rect dst) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		frame.drawRect(dst, p);
		p.setColor(Color.BLACK);
		for (BlockItem word : reflowed) {
			IntRect r = word.elements.firstElement();
			p.setTextSize(r.height);
			// Two passes: the text is first measured at the box height, then the size is scaled so
			// that ascent to descent spans the box. A 20-pixel box whose font measures 23 pixels
			// at size 20 gets a size of about 17.4.
			p.setTextSize(r.height * r.height / (p.descent() - p.ascent()));
			// Lifting the text by the descent puts the glyphs' lowest point on the word's y
			// offset, measured from the page's top past one gap.
			frame.drawText(word.text, dst.left + pageGapX + r.x, dst.top + pageGapY + word.yOffsets.firstElement() - p.descent(), p);
		}
	}

	/** The annotations are drawn into the page bitmaps by the render thread; this counts the shown page's. */
	public void drawAnnotations(Canvas target) {
		if (document != null && document.annotationStore != null && annotsShown) {
			// This only counts; nothing is drawn here, and while annotations are hidden the count
			// keeps its last value.
			annotationCount = document.annotationStore.getRenderables(currentPage).size();
		}
	}

	/** A message centred in a rectangle of the canvas. */
	public static void drawMessage(Canvas canvas, Rect rect, String message) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(24);
		paint.setTextAlign(Paint.Align.CENTER);
		// The text's baseline, not its middle, sits on the rectangle's centre.
		canvas.drawText(message, rect.exactCenterX(), rect.exactCenterY(), paint);
	}
}
