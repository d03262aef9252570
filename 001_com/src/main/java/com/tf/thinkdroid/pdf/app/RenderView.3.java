package com.tf.thinkdroid.pdf.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.tf.thinkdroid.common.util.ActivityRunner;
import com.tf.thinkdroid.pdf.blocker.BlockItem;
import com.tf.thinkdroid.pdf.blocker.Point2;
import com.tf.thinkdroid.pdf.lib.R;
import com.tf.thinkdroid.pdf.pdf.BadCatalogException;
import com.tf.thinkdroid.pdf.pdf.DamagedException;
import com.tf.thinkdroid.pdf.pdf.EncryptedException;
import com.tf.thinkdroid.pdf.pdf.OpenFileException;
import com.tf.thinkdroid.pdf.pdf.PdfLog;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PdfPoint;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

public class RenderView extends SurfaceView implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener, SurfaceHolder.Callback {
	private static final int SCROLL_STEP_SIZE = 200;
	private static final int SWIPE_THRESH = 3;
	RenderState viewState;
	private int mode = 0;
	private int focusedIndex = -1;
	private Point2 findRange;
	private PageBlockList pageCache = new PageBlockList();
	private Stack<ViewState> history = new Stack<ViewState>();
	private TextFinder findManager;
	private boolean blankPage = false;
	private boolean blinkOn;
	private Thread docLoadThread;
	private Thread workerThread;
	Context context;
	Resources resources;
	PopupBar popupBar;
	public ToolBase annotHandler;
	private int drawMode;
	private int rotation; 
	private int pageIndexHint; 
	private boolean ReaderState;
	private boolean TouchTracker;
	private ScrollController scroller = new ScrollController(this);
	private boolean forceRedraw = false;

	public interface ViewListener {
	}

	/**
	 * History entry. As filled in gotoLocation, animate holds readingMode, zoom holds
	 * readingPosition or viewMode, and offset holds focusedIndex.
	 */
	private final class ViewState {
		public int page;
		public boolean animate;
		public int zoom;
		public PdfPoint position = new PdfPoint();
		public int offset;

		ViewState(int page, boolean animate, int zoom, PdfPoint position,
				int offset) {
			this.page = page;
			this.animate = animate;
			this.zoom = zoom;
			this.position = position;
			this.offset = offset;
		}
		
	}

	/**
	 * Draws a highlight around the blocks of the given item. If fill flag is
	 * true, then the highlighted area will be flooded with the color value.
	 */
	private void drawHighlight(Canvas canvas, BlockItem item, int color,
			boolean fill) {

		/*
		 * We use a region so that individual blocks within the item (i.e. text
		 * lines) can be unioned into it. This prevents highlight boundaries
		 * from intersecting, which could cause over-drawing of partially
		 * transparent colors. To get rid of aliasing between blocks, we also
		 * join block boundaries if they overlap.
		 */
		Region bounds = new Region();

		if (item != null && viewState != null) {

			// Last rect
			Rect lastRect = null;

			Enumeration<IntRect> blocks = item.elements.elements();
			while (blocks.hasMoreElements()) {
				IntRect block = blocks.nextElement();
				// This is the int field mode. The PorterDuffXfermode local with the same name is
				// declared further down, so it does not shadow the field here.
				Rect r1 = getScreenRect(mode, block);
				Rect joined = r1;

				// Consecutive blocks that overlap on X get a bridging rect from the previous
				// bottom to this top, so gaps between lines fill in. For example, with the
				// previous block at y 10..30 and this one at 35..55, the joined rect spans 30..55.
				if (lastRect != null && r1.right >= lastRect.left
						&& r1.left <= lastRect.right) {
					// Join boundaries if blocks overlap along X axis
					int top = Math.min(r1.top, lastRect.bottom);
					int bottom = Math.max(r1.bottom, lastRect.top);
					joined = new Rect(r1.left, top, r1.right, bottom);
				}

				bounds.union(joined);
				// Overlap is always tested against the unjoined rect of the previous block, never
				// the bridged one.
				lastRect = r1;
			}
		}

		/*
		 * Emulate the appearance of Highlighters by first overdrawing a thick
		 * line with multiply blending; then, optionally, drawing the fill
		 * itself with a fractional opacity.
		 */
		Paint p = new Paint();

		// Multiply blend with backing
		PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
		p.setXfermode(mode);

		// Color param
		p.setColor(color);
		// setColor also sets alpha from the color, so this must come after it to force the stroke
		// opaque whatever alpha the color carries.
		p.setAlpha(255); // Opaque

		// Floats for convenience
		final int cornerThicknessInSP = 3;
		final float cornerThickness = AppUtils.spToPixels(context,cornerThicknessInSP);

		// Get boundary path
		Path boundaryPath = bounds.getBoundaryPath();
		p.setPathEffect(new CornerPathEffect(cornerThickness));
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(cornerThickness);
		p.setAntiAlias(true);
		canvas.drawPath(boundaryPath, p);

		// The fill is drawn with normal blending at half alpha over the multiplied stroke. When
		// item or viewState is null the region is empty and both draws paint nothing.
		if (fill) {
			// Filled version
			p.setXfermode(null); // No blending
			p.setAlpha(128); // 50% opacity
			p.setStyle(Paint.Style.FILL);
			canvas.drawPath(boundaryPath, p);
		}
	}

	public void ensureVisible(BlockItem r, boolean showAbove) {
		scroller.abortScroll();
		
		if (r == null || r.elements.size() <= 0) {
			return;
		}

		IntRect i = r.elements.elementAt(0);
		Rect r1 = getScreenRect(viewState.currentPage, i);
		// Free scroll puts the block's top-left at the view origin; the other modes centre the
		// block. For example, viewWidth 1000 and block centre 700 give dx -200, so scrollPos.x
		// grows by 200.
		if (isFreeScrollMode())
		{
			viewState.scrollPos.x += r1.left;
			viewState.scrollPos.y += r1.top;
			clampScrollPosition(null, false);
			return;
		}
		final int viewWidth = getWidth();
		final int viewHeight = getViewHeight();
		int dx = (viewWidth / 2) - r1.centerX();
		int dy = (viewHeight / 2) - r1.centerY();
		
		if (isLtrPageMode()) {
			// In LTR page mode the page is pinned so that no gap opens past its leading or
			// trailing edge along the layout axis. A page narrower or shorter than the view does
			// not scroll on that axis.
			final int canvasview = 0;
			IntRect pr = viewState.layout
					.getPageBounds(viewState.currentPage, false);
			if (isHorizontalLayout()) {
				// no need to scroll horizontal if the canvas is less than the screen width
				if (pr.width <= viewWidth) {
					dx = 0;
				} else if (dx + pr.left - viewState.scrollPos.x > canvasview) { // pin to left edge
					dx = viewState.scrollPos.x - pr.left;
				} else if (dx + pr.left + pr.width - viewState.scrollPos.x < viewWidth) { // pin to right edge
					dx = viewWidth - (pr.left + pr.width - viewState.scrollPos.x);
				}
			} else {
				// no need to scroll vertical if the canvas is less than the screen height
				if (pr.height <= viewHeight) {
					dy = 0;
				} else if (dy + pr.top - viewState.scrollPos.y > canvasview) { // pin to top edge
					dy = viewState.scrollPos.y - pr.top;
				} else if (dy + pr.top + pr.height - viewState.scrollPos.y < viewHeight) { // pin to bottom edge
					dy = viewHeight - (pr.top + pr.height - viewState.scrollPos.y);
				}
			}
		}

		viewState.scrollPos.x -= dx;
		viewState.scrollPos.y -= dy;
		clampScrollPosition(null, false);
		
		if (showAbove) {
			viewState.layout.setShowAbove(true);
		}
		
		viewState.layout.showPageInfo(null,
				viewState.scrollPos, getPageMsg(), true, false);
	}

	public int getBackgroundColor() {
		return getResources().getColor(R.color.render_view_background);
	}

	public Drawable getBackgroundDrawable() {
		Drawable drawable = null;
		if(getResources().getBoolean(R.bool.drawable_background_render_view)){
			//set background
			int resID = R.drawable.tfp_render_background;
			if(resID != -1) {
				Bitmap bitmap = BitmapFactory.decodeResource(resources, resID);
				drawable = new BitmapDrawable(resources, bitmap);
				drawable.setBounds(0, 0, this.getWidth(), this.getHeight());
			}
		}else{
			drawable = null;
		}
		return drawable;
	}


	final int getViewHeight() {
		final int h = getHeight();
		// annotHandler must be set before layout queries; its toolbar height is excluded from the
		// usable height.
		final int vh = h - annotHandler.getToolbarHeight();
		return vh;
	}

	final int getContentTop() {
		final Rect r = new Rect();
		getWindowVisibleDisplayFrame(r);
		return r.top + ((RenderScreen) context).getActionBarHeight();
	}

	final int getVisibleBottom() {
		final Rect r = new Rect();
		getWindowVisibleDisplayFrame(r);
		return r.bottom;
	}

	public int getOrientationZoomLevel() {
		return viewState.layout != null ? viewState.layout.getFitPageZoom() : 0;
	}

	public Point2 getFindRange() {
		return findRange;
	}

	private Matrix getPageMatrix(int page) {
		IntRect r = viewState.layout
				.getPageBounds(page, false);

		Matrix m = new Matrix();

		// Reading mode applies no scale or rotation; page coordinates are already in layout units.
		if (viewState.readingMode) {
			// Matrix for reading view maps page coords to global coords
			m.postTranslate(r.left - viewState.scrollPos.x, r.top
					- viewState.scrollPos.y);
		} else {
			// Scale page coords to view size, apply rotation,
			// and map to global coords
			m.postScale(
					(float) viewState.layout.viewWidth
							/ viewState.layout.pageWidth,
					(float) viewState.layout.viewHeight
							/ viewState.layout.pageHeight);
			m.postRotate(viewState.pageRotation);
			// After rotating about the origin, the page lies in negative coordinates. Each
			// rotation is translated by the rect's width and/or height to bring it back to r's
			// top-left. Angles other than 0, 90, 180 and 270 get no translation.
			if (viewState.pageRotation == 0) {
				m.postTranslate(r.left - viewState.scrollPos.x, r.top
						- viewState.scrollPos.y);
			} else if (viewState.pageRotation == 90) {
				m.postTranslate(r.left + r.width - viewState.scrollPos.x, r.top
						- viewState.scrollPos.y);
			} else if (viewState.pageRotation == 180) {
				m.postTranslate(r.left + r.width - viewState.scrollPos.x, r.top
						+ r.height - viewState.scrollPos.y);
			} else if (viewState.pageRotation == 270) {
				m.postTranslate(r.left - viewState.scrollPos.x, r.top + r.height
						- viewState.scrollPos.y);
			}
		}
		return m;
	}

	private int getClampedScroll(int amount, boolean increase) {
		int[] positions;
		int anchor;
		int newAnchor;
		
		if (viewState.readingMode) {
			positions = viewState.readingPositions;
			anchor = viewState.readingPosition;
		} else {
			Vector t1 = new Vector();
			int facingPage = viewState.layout.getFitPageZoom();
			int facingPage2 = viewState.layout.getFitWidthZoom();
			t1.addElement(facingPage);
			// Fit-page zoom is always the first stop. Fit-width is added only when it is more than
			// SCROLL_STEP_SIZE (200) above it. Page offsets count only when they exceed fit-width
			// plus 200.
			if (facingPage2 > facingPage + SCROLL_STEP_SIZE) {
				t1.addElement(facingPage2);
			}

			facingPage2 += SCROLL_STEP_SIZE;
			for (int i = 1; i < viewState.pageOffsets.length; i++) {
				if (viewState.pageOffsets[i] > facingPage2) {
					t1.addElement(viewState.pageOffsets[i]);
				}
			}

			positions = new int[t1.size()];
			for (int i = 0; i < positions.length; i++) {
				positions[i] = (Integer) t1.elementAt(i);
			}

			anchor = viewState.viewMode;
		}
		
		// Moves at most 3000 toward the last or first stop. For example, with anchor 1000 and last
		// stop 2500 the result is 2500. A result that does not move the anchor yields -1.
		if (increase) {
			newAnchor = Math.min(anchor + 3000,
					positions[positions.length - 1]);
			return newAnchor > anchor ? newAnchor : -1;
		}

		newAnchor = Math.max(anchor - 3000, positions[0]);
		return newAnchor < anchor ? newAnchor : -1;
	}

	public int getNumPages() {
		return viewState.document != null ? viewState.document.pageCount
				: 0;
	}

	public String getPageMsg() {
		int msgId = -1;
		String tmpMsg = null;
		if (viewState.messagesEnabled) {
			// The blank-page message needs both a blank page and the blankPage flag. Only the
			// first matching message is shown.
			if (viewState.document.isBlankPage(viewState.currentPage) && blankPage)
				msgId = R.string.tfp_msg_blank_page;
			else if (viewState.document.hasPageError(viewState.currentPage))
				msgId = R.string.tfp_msg_err_loading_page;
			else if (viewState.readingMode
					&& viewState.document
							.isReflowUnsupported(viewState.currentPage))
				msgId = R.string.tfp_msg_no_read_mode;
		}
		
		if(msgId != -1){
			tmpMsg = resources.getString(msgId);
		}

		return tmpMsg;
	}

	public int getPageNum() {
		return viewState.currentPage;
	}

	final Point getPointForEvent(int pageID, MotionEvent event) {
		return getPagePoint(pageID, event.getX(), event.getY());
	}

	public Point getPagePoint(int pageID, float tx, float ty) {
		float[] points = { tx, ty };
		// Screen to page. If the matrix cannot be inverted, inverse stays identity and the point
		// passes through unchanged.
		Matrix m = getPageMatrix(pageID);
		Matrix inverse = new Matrix();
		m.invert(inverse);
		inverse.mapPoints(points);
		return new Point(Math.round(points[0]), Math.round(points[1]));
	}

	public Rect getPageRect(int pageID, IntRect r) {
		Matrix m = getPageMatrix(pageID);
		Matrix inverse = new Matrix();
		m.invert(inverse);
		RectF rectf = r.toRectF();
		inverse.mapRect(rectf);
		Rect rect = new Rect();
		rectf.round(rect);
		return rect;
	}

	public int getScreenDPI() {
		final DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// android documentation says the standard mdpi reference is 160
		return Math.round(metrics.density * 160);
	}

	final Point getScreenPoint(int pageID, float tx, float ty) {
		float[] points = { tx, ty };
		Matrix m = getPageMatrix(pageID);
		m.mapPoints(points);
		return new Point(Math.round(points[0]), Math.round(points[1]));
	}

	public Rect getScreenRect(int pageID, IntRect r) {
		Matrix m = getPageMatrix(pageID);
		RectF rectf = r.toRectF();
		m.mapRect(rectf);
		Rect rect = new Rect();
		rectf.round(rect);
		return rect;
	}

	private int getScrollAnchor() {
		if (viewState.viewMode == 0) {
			return viewState.layout.getFitPageZoom();
		} else if (viewState.viewMode == 1) {
			return viewState.layout.getFitWidthZoom();
		} else if (viewState.viewMode == 2) {
			return viewState.layout.getActualSizeZoom();
		} else if (viewState.viewMode == 3) {
			return viewState.layout.getFitHeightZoom();
		} else {
			// Modes 0 to 3 select named zoom levels. Any other value is taken as the zoom itself.
			return viewState.viewMode;
		}

	}

	public void gotoPage(int toPage, PdfPoint offset, boolean t1,
			boolean updateSiblings) {
		gotoPage(toPage, offset, t1, updateSiblings, true);
	}

	public void gotoPage(int page, PdfPoint offset, boolean t1,
			boolean updateSiblings, boolean animate) {
		if (this.viewState == null || this.viewState.layout == null
				|| this.viewState.viewInfo == null || pageCache == null) {
			return;
		}
		// previousPage is overwritten even when the target is the current page.
		if (this.viewState != null) {
			this.viewState.previousPage = this.viewState.currentPage;
		}
		if (viewState.currentPage != page) {
			cancelSelection(false);
			resetMode(false);

			if (findManager != null && findManager.searching) {
				findManager.showProgress(null, false);
				findManager.searching = false;
				findManager.cancelled = false;
				findManager.resultsStale = true;
			}

			focusedIndex = -1;
			blinkOn = false;
			pageCache.setBlocks(null);

			// Zoom lock resets to view mode 0 only when the page being left is not page 0. The
			// check runs before currentPage is reassigned.
			if (isLtrPageMode() && viewState.currentPage != 0
					&& viewState.layout.isZoomLocked()) {
				viewState.viewMode = 0;
			}

			viewState.pageLoaded = false;
			viewState.layoutDirty = false;
			viewState.zoomChanged = false;
			viewState.rotationChanged = false;
			viewState.scrollChanged = false;
			viewState.currentPage = page;
			final String modeSetProp = System.getProperty(
					"com.seltatec.viewmodepolicy", "continuous");
			if (modeSetProp.equalsIgnoreCase("perpage")) {
				updatePageToast(page);
			}
			updatePageListener();
		}
		// t1 discards the caller's offset in favour of the negated layout offset.
		if (t1) {
			offset = new PdfPoint(-viewState.layout.offsetX,
					-viewState.layout.offsetY);
		}

		if(SearchManager.getInstance() != null && !isSearchViewIsShown() || SearchManager.getInstance().isDifferentPage(page)) {
			calcView(viewState.readingMode,
					viewState.readingMode ? viewState.readingPosition
							: viewState.viewMode, offset, 2, animate);
		} else {
			calcViewForSearch(viewState.readingMode, animate);
		}

		// show progress on load or first time page turn
		if (!viewState.pageLoaded) {
			updateProgress(0);
		}

		// Check if this is a reflow-allowed page
		boolean soft = false;
		int sf = viewState.viewInfo.pageType;
		// Reading mode and page types 2, 3 and 4 are loaded with soft set.
		if (viewState.readingMode || sf == 2 || sf == 3 || sf == 4) {
			soft = true;
		}
		final DisplayMetrics metrics = new DisplayMetrics();

		if (viewState != null && viewState.layout != null
				&& viewState.document != null) {
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			viewState.document
					.loadPage(page, viewState.layout.pageWidth,
							viewState.layout.pageHeight,
							viewState.layout.viewWidth,
							viewState.layout.viewHeight,
							metrics.widthPixels, metrics.heightPixels,
							viewState.readingMode, soft);
		}

		if(SearchManager.getInstance() != null && !isSearchViewIsShown() || SearchManager.getInstance().isDifferentPage(page)) {
			postInvalidate();
		}

		if (updateSiblings) {
			updateSiblingViews(false);
		}
	}

	public Boolean isSearchViewIsShown() {
		if(((RenderScreen) context).searchView != null && ((RenderScreen) context).searchView.isShown()) {
			return true;
		} else {
			return false;
		}
	}

	public void gotoLocation(int newPage, int screenID, Object obj, int t,
			boolean updateHistory) {
		// History is recorded only when the caller asks for it and ReaderState is set.
		if (updateHistory && ReaderState) {
			IntRect r = viewState.layout.getPageBounds(
					viewState.currentPage, false);
			PdfPoint position = new PdfPoint(viewState.scrollPos.x - r.left,
					viewState.scrollPos.y - r.top);
			// Position is saved relative to the page's top-left, so it stays meaningful if the
			// page is laid out elsewhere later.
			history.push(new ViewState(viewState.currentPage,
					viewState.readingMode, viewState.readingMode ? viewState.readingPosition
							: viewState.viewMode, position, focusedIndex));
		}

		viewState.viewInfo.setLocation(screenID, obj,
				t);

		gotoPage(newPage, null, false, true);
		forceRedraw = false;
	}

	public void gotoURI(final String url) {
		// Runs on the UI thread. Any exception from starting the activity is discarded, so the
		// caller never sees a failure.
		ActivityRunner.runOnUiThread((Activity) context,

		new Runnable() {
			public final void run() {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(i);
				} catch (Exception e) {
				}
			}
		});
	}

	public boolean isPopupBarVisible(){
		boolean result = false;
		// Reports true whenever a popup bar exists, whether or not it is shown.
		if(popupBar != null) {
			result = true;
		}
		return result;
	}

	public boolean isReadingView() {
		return viewState.readingMode;
	}

	private boolean trackSwipe(int action, int dHorz, int dVert) {
		switch (action) {
		case 7:
			// pageIndexHint counts consecutive horizontal moves. A reversal restarts the count
			// from zero, so +2 followed by a leftward move gives -1.
			if (dHorz > 0) {
				if (pageIndexHint < 0)
					pageIndexHint = 0;
				pageIndexHint++;
			} else if (dHorz < 0) {
				if (pageIndexHint > 0)
					pageIndexHint = 0;
				pageIndexHint--;
			}

			if (dVert > 0) {
				if (rotation < 0)
					rotation = 0;
				rotation++;
			} else if (dVert < 0) {
				if (rotation > 0)
					rotation = 0;
				rotation--;
			}

			// Returns true while either axis has fewer than SWIPE_THRESH (3) consecutive
			// same-direction moves. At the third move, control falls through to default, which
			// resets both counters and returns false.
			if ((dHorz != 0 && Math.abs(pageIndexHint) < SWIPE_THRESH)
					|| (dVert != 0 && Math.abs(rotation) < SWIPE_THRESH)) {
				return true;
			}
		default:
			rotation = 0;
			pageIndexHint = 0;
			return false;
		}
	}

	public void loadDoc(final String path, final String password) {
		if (viewState.loading) {
			return;
		}

		// At most one load starts while viewState.loading is set. The open runs on its own thread.
		docLoadThread = new Thread() {
			public final void run() {
				viewState.ready = false;

				// -1 means no message. The finally block reports any other value as a string
				// resource through pdfUpdate(1, op).
				int op = -1;

				try {
					viewState.pdfHandle.pdfUpdate(2, 0);
					if (path != null) {
						viewState.password = password;
						viewState.document.open(
								path, password, viewState.pdfHandle);
						op = -1;
					} else {
						// A null path is reported with the out-of-memory message.
						op = R.string.tfp_err_out_of_memory;
					}
				} catch (BadCatalogException e) {
					op = R.string.tfp_err_bad_catalog;
				} catch (DamagedException e) {
					op = R.string.msg_invalid_format;
				} catch (EncryptedException e) {
					if (PdfLog.reportedError) {
						op = R.string.tfp_err_non_standard_security_handler;
						PdfLog.reportedError = false;
					} else if (viewState.canModify) {
						if (password == null) {
							viewState.pdfHandle.pdfUpdate(4, 0);
						} else {
							viewState.pdfHandle.pdfUpdate(20, 0);
						}
					} else {
						op = R.string.tfp_err_non_standard_security_handler;
					}
				} catch (OpenFileException e) {
					op = R.string.tfp_err_open_file;
				} catch (Exception e) {
					if (access$4900(RenderView.this,
							path)) {
						op = R.string.msg_secured_document_not_supported;
					} else if (viewState.document != null) {
						op = R.string.tfp_err_open_unknown;
					}
				} catch (OutOfMemoryError e) {
					op = R.string.tfp_err_out_of_memory;
				} finally {
					access$4700(RenderView.this,
							null);
					if (op != -1) {
						viewState.pdfHandle.pdfUpdate(1, op);
					}
				}
			}
		};

		docLoadThread.start();
	}
}
