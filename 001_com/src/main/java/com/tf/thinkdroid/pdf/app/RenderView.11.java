package com.tf.thinkdroid.pdf.app;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.DecelerateInterpolator;
import com.tf.thinkdroid.pdf.render.PageBlock;
import com.tf.thinkdroid.pdf.render.PdfPoint;
import java.util.Enumeration;

/**
 * Page-curl state lives on this view: animRect is the area that curls, curlOrigin its bottom-right
 * corner, animPoint the moving corner, and bitmapFront and backBitmap the two faces.
 */
public class RenderView extends SurfaceView implements TextToSpeech.OnInitListener,
        TextToSpeech.OnUtteranceCompletedListener, SurfaceHolder.Callback {
    private long lastGestureTime;
    Context context;
    Resources resources;
    private int drawMode2;
    protected boolean scrollLocked = false;
    private int minZoom;
    private int maxZoom;
    private ScrollController scroller = new ScrollController(this);
    public RenderListener listener;
    RenderState viewState;
    private Bitmap bitmapFront;
    private Bitmap backBitmap;
    private int mode = 0;
    private boolean RenderHelper = false;
    private PageBlockList pageCache = new PageBlockList();
    private int gestureMode = 0;
    private Point focusPoint = new Point();
    private Point animPoint = new Point();
    private Point curlOrigin = new Point();
    private RectF animRect;
    private boolean animating;
    private boolean active;
    public ToolBase annotHandler;
    private ToolBar toolBar;

    private final class ViewState {
        public PdfPoint position;
        public boolean animate;
        public int page;
        public int offset;
        public int zoom;

        ViewState(int page, boolean animate, int zoom, PdfPoint position, int offset) {
            this.position = new PdfPoint();
            this.page = page;
            this.animate = animate;
            this.zoom = zoom;
            this.position = position;
            this.offset = offset;
        }
    }

    /**
     * Animates a page curl towards the next (forward) or previous reflow screen or page,
     * then moves to the target page.
     */
    static void flipPage(RenderView view, boolean forward) {
        int targetPage = view.viewState.currentPage;
        if (forward) {
            if (view.viewState.reflowMode && view.viewState.renderer.nextScreen(view.viewState.position) != null) {
                view.animating = true;
                view.animRect = new RectF(0.0F, 0.0F, view.getWidth(), view.getViewHeight());
                view.viewState.position = view.viewState.renderer.nextScreen(view.viewState.position);
            } else if (view.viewState.currentPage < view.getNumPages()) {
                view.animating = true;
                if (view.viewState.reflowMode) {
                    view.animRect = new RectF(0.0F, 0.0F, view.getWidth(), view.getViewHeight());
                } else {
                    view.animRect = view.viewState.renderer.getPageBlock(view.viewState.currentPage, false).toRectF();
                    view.animRect.offset(-view.viewState.position.x, -view.viewState.position.y);
                }
                targetPage = view.viewState.currentPage + 1;
                PageBlock block = view.viewState.renderer.getPageBlock(targetPage, false);
                // Centres the target page horizontally; for example, a block with left 100 and
                // width 600 in an 800-wide view gives position.x = 100 - 100 = 0, leaving 100
                // pixels each side.
                view.viewState.position.x = block.left - (view.getWidth() - block.width) / 2;
            }
            if (view.animating) {
                view.bitmapFront = view.viewState.renderer.bitmap;
                // The copy is taken before gotoPage runs, so it keeps the pixels shown when the
                // flip starts, while the other face holds the renderer's own bitmap.
                view.backBitmap = view.viewState.renderer.bitmap.copy(view.viewState.renderer.bitmap.getConfig(), false);
            }
        } else {
            if (view.viewState.reflowMode && view.viewState.renderer.previousScreen(view.viewState.position) != null) {
                view.animating = true;
                view.animRect = new RectF(0.0F, 0.0F, view.getWidth(), view.getViewHeight());
                view.viewState.position = view.viewState.renderer.previousScreen(view.viewState.position);
            } else if (view.viewState.currentPage > 1) {
                view.animating = true;
                if (view.viewState.reflowMode) {
                    view.animRect = new RectF(0.0F, 0.0F, view.getWidth(), view.getViewHeight());
                } else {
                    view.animRect = view.viewState.renderer.getPageBlock(view.viewState.currentPage, false).toRectF();
                    view.animRect.offset(-view.viewState.position.x, -view.viewState.position.y);
                }
                targetPage = view.viewState.currentPage - 1;
                PageBlock block = view.viewState.renderer.getPageBlock(targetPage, false);
                view.viewState.position.x = block.left - (view.getWidth() - block.width) / 2;
            }
            if (view.animating) {
                // Going back swaps the faces relative to a forward flip: the snapshot is the front
                // and the live bitmap the back.
                view.bitmapFront = view.viewState.renderer.bitmap.copy(view.viewState.renderer.bitmap.getConfig(), false);
                view.backBitmap = view.viewState.renderer.bitmap;
            }
        }
        if (view.animating) {
            view.curlOrigin.set((int) view.animRect.right, (int) view.animRect.bottom);
            // The moving corner starts one pixel above the origin, so the two points never
            // coincide on the first frame.
            view.animPoint.set((int) view.animRect.right, (int) view.animRect.bottom - 1);
            int priority = Thread.currentThread().getPriority();
            // This thread runs at priority 10 and the render thread at 1 while the loop spins;
            // both are put back after the loop ends.
            Thread.currentThread().setPriority(10);
            int oldRenderPriority = view.viewState.renderThread.swapPriority(1);
            DecelerateInterpolator interpolator = new DecelerateInterpolator();
            float curlHeight = view.animRect.height() / 3.0F;
            // Dividing by 0.25 makes the parabola's ends equal curlHeight; for example, height 900
            // gives curlHeight 300 and curlScale 1200, so y is bottom - 1 at both ends and bottom
            // - 301 halfway.
            float curlScale = (float) (curlHeight / Math.pow(0.5, 2.0));
            long startTime = System.currentTimeMillis();
            // The curl corner follows a parabola across the page for 750 ms.
            while (view.viewState != null && view.viewState.renderThread != null) {
                float interpolation = interpolator.getInterpolation(Math.min(1.0F,
                        (System.currentTimeMillis() - startTime) / 750.0F));
                if (!(interpolation < 1.0F)) {
                    break;
                }
                if (!forward) {
                    // Going back runs the same path in reverse, from the far side back to the
                    // corner.
                    interpolation = 1.0F - interpolation;
                }
                // x travels twice the width, so by the end the corner has passed the left edge; a
                // width of 600 moves it from right to right - 1200.
                int x = (int) (view.animRect.right - view.animRect.width() * 2.0F * interpolation);
                int y = (int) (view.animRect.bottom - curlHeight
                        + (int) (Math.pow(interpolation - 0.5F, 2.0) * curlScale)) - 1;
                view.animPoint.set(x, y);
                view.invalidate();
            }
            view.animating = false;
            // A move between reflow screens keeps the same page and has already set the position,
            // so gotoPage runs only when the page changes.
            if (targetPage != view.viewState.currentPage) {
                view.gotoPage(targetPage, null, false, true);
            }
            Thread.currentThread().setPriority(priority);
            view.viewState.renderThread.swapPriority(oldRenderPriority);
        }
    }

    /**
     * Returns the page whose blocks contain the touch point, or -1.
     */
    static int hitTestPage(RenderView view, MotionEvent event) {
        if (view.viewState.renderer != null) {
            float x = event.getX();
            float y = event.getY();
            // The matrix is taken once, for the current page, and then used for every visible
            // page's blocks.
            Matrix matrix = view.getPageMatrix(view.viewState.currentPage);
            RectF rect = new RectF();
            for (int page = view.firstVisiblePage(); page != -1; page = view.nextVisiblePage(page)) {
                Enumeration<PageBlock> enumeration = view.pageCache.getPage(page).blocks.elements();
                while (enumeration.hasMoreElements()) {
                    matrix.mapRect(rect, enumeration.nextElement().toRectF());
                    if (rect.contains(x, y)) {
                        return page;
                    }
                }
            }
        }
        return -1;
    }

    static void applyScale(RenderView view, float scaleFactor) {
        // The scale factor multiplies the running zoom and is rounded on every event; at 100, a
        // factor of 1.004 rounds back to 100.
        view.drawMode2 = Math.round(view.drawMode2 * scaleFactor);
        if (view.drawMode2 < view.minZoom) {
            view.drawMode2 = view.minZoom;
        } else if (view.drawMode2 > view.maxZoom) {
            view.drawMode2 = view.maxZoom;
        }
        if (view.viewState.reflowMode) {
            // In reflow mode snap to the nearest available zoom level.
            int i = view.viewState.reflowZoom;
            int i2 = Integer.MAX_VALUE;
            // The strict comparison keeps the earlier level on a tie; an empty level list leaves
            // reflowZoom unchanged and skips the redraw.
            for (int i3 = 0; i3 < view.viewState.reflowZooms.length; i3++) {
                int abs = Math.abs(view.viewState.reflowZooms[i3] - view.drawMode2);
                if (abs < i2) {
                    i2 = abs;
                    i = view.viewState.reflowZooms[i3];
                }
            }
            if (i != view.viewState.reflowZoom) {
                view.calcView(true, i, null, 0);
                view.viewState.renderer.refresh(true);
                view.viewState.renderer.render(null, view.viewState.position, view.getPageMsg(), true, false);
            }
        } else if (view.drawMode2 != view.viewState.zoom) {
            // The zoom is anchored at the pinch focus, kept in page coordinates and turned back
            // into a screen point here.
            Point screenPoint = view.getScreenPoint(view.viewState.currentPage, view.focusPoint.x, view.focusPoint.y);
            view.calcView(false, view.drawMode2, new PdfPoint(screenPoint.x, screenPoint.y), 3);
            view.invalidate();
        }
    }

    static boolean isBusy(RenderView view) {
        return false;
    }

    public boolean areAnnotationsVisible(int pageNum) {
        return false;
    }

    public int getScrollbarWH() {
        return 0;
    }

    public void updatePageListener(int pageNum) {
    }

    /**
     * The listener that listens to the events from the RenderView.
     */
    public interface RenderListener {
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleListener() {
        }

        ScaleListener(byte b) {
            this();
        }

        @TargetApi(Build.VERSION_CODES.FROYO)
        @Override
        public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            float scaleFactor = scaleGestureDetector.getScaleFactor();
            RenderView.applyScale(RenderView.this, scaleFactor);
            RenderView.this.showZoomToast();
            return true;
        }

        @TargetApi(Build.VERSION_CODES.FROYO)
        @Override
        public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            ((RenderScreen) context).fullScreener.setFullScreen(true);
            PdfPoint PdfPoint = new PdfPoint((int) scaleGestureDetector.getFocusX(), (int) scaleGestureDetector.getFocusY());
            // The page under the focus becomes current first, so the focus point below is taken in
            // that page's coordinates.
            int c = RenderView.this.viewState.renderer.pageAt(PdfPoint);
            if (c != RenderView.this.viewState.currentPage) {
                RenderView.this.gotoPage(c, null, false, true);
            }
            RenderView.this.focusPoint = RenderView.this.getPagePoint(RenderView.this.viewState.currentPage, PdfPoint.x, PdfPoint.y);
            if (RenderView.this.viewState.reflowMode) {
                // The first and last entries are used as the lower and upper limits, so
                // reflowZooms must be ascending and not empty.
                RenderView.this.minZoom = RenderView.this.viewState.reflowZooms[0];
                RenderView.this.maxZoom = RenderView.this.viewState.reflowZooms[RenderView.this.viewState.reflowZooms.length - 1];
                RenderView.this.drawMode2 = RenderView.this.viewState.reflowZoom;
            } else {
                if (RenderView.this.isLtrPageMode()) {
                    // zoomLevels needs at least two entries; the lower limit is its second entry
                    // or the fit zoom, whichever is smaller.
                    RenderView.this.minZoom = Math.min(RenderView.this.viewState.zoomLevels[1], RenderView.this.viewState.renderer.pageFitZoom(RenderView.this.viewState.currentPage));
                } else {
                    RenderView.this.minZoom = Math.min(RenderView.this.viewState.zoomLevels[1], RenderView.this.viewState.renderer.fitZoom());
                }
                RenderView.this.maxZoom = RenderView.this.viewState.zoomLevels[RenderView.this.viewState.zoomLevels.length - 1];
                RenderView.this.drawMode2 = RenderView.this.getScrollAnchor();
            }
            // gestureMode stays 1 for the whole pinch and is set back to 0 in onScaleEnd.
            RenderView.this.gestureMode = 1;
            if (toolBar != null) {
                toolBar.show(false);
            }
            return true;
        }

        @Override
        public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            // Recording when the pinch ended lets later touch handling tell a gesture that has
            // just ended from a new one.
            lastGestureTime = System.currentTimeMillis();
            RenderView.this.gestureMode = 0;
            RenderView.this.viewState.renderer.refresh(true);
            RenderView.this.invalidate();
        }
    }
}
