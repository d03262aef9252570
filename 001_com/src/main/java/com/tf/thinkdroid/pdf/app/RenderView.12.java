package com.tf.thinkdroid.pdf.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import com.tf.thinkdroid.pdf.blocker.BlockItem;
import com.tf.thinkdroid.pdf.acroform.Annotation2;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PdfPoint;
import java.util.Vector;

public class RenderView extends SurfaceView
    implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener,
               SurfaceHolder.Callback {

    RenderState viewState;

    private ScrollController scroller = new ScrollController(this);

    public RenderListener listener;

    PopupBar popupBar;

    private long lastGestureTime;

    private boolean scaleFactorCalculated;
    private boolean surfaceReady;
    private boolean blinkOn;
    private boolean ttsReady;

    /**
     * When false, flings that would leave a bound open snap to the page instead.
     */
    private boolean drawEnabled = true;

    private int mode = 0;
    private boolean longPressed;
    private int focusedIndex = -1;
    private PdfPoint currentPage = new PdfPoint();

    private int selectionMode = 0;
    private boolean flingStopped = false;
    protected boolean released = false;

    Resources resources;

    Context context;

    public AnnotationHandler annotHandler;

    public static interface RenderListener {
    }

    /**
     * The constructor stores the given position itself, replacing the default PdfPoint, so the
     * caller's point is shared with this state.
     */
    private final class ViewState {
        public int      page;
        public boolean  animate;
        public PdfPoint position = new PdfPoint();
        public int      zoom;
        public int      offset;

        ViewState(int page, boolean animate, int zoom, PdfPoint position, int offset) {
            this.page = page;
            this.animate = animate;
            this.zoom = zoom;
            this.position = position;
            this.offset = offset;
        }
    }

    /**
     * All access is synchronized on this list, and a null vector counts as empty.
     */
    private final class PageBlockList {
        private Vector<BlockItem> blocks;

        PageBlockList() {
        }

        final synchronized int getSize() {
            if (blocks == null) {
                return 0;
            }
            return blocks.size();
        }

        final synchronized boolean hasBlocks() {
            if (blocks == null) {
                return false;
            }
            return !blocks.isEmpty();
        }

        /**
         * With no blocks a placeholder block holding one zero-sized rect is returned; an index
         * past the end is clamped to the last block.
         */
        final synchronized BlockItem getBlockAt(int index) {
            if (blocks == null) {
                IntRect rect = new IntRect(0, 0, 0, 0);
                Vector<IntRect> temp = new Vector<IntRect>();
                temp.addElement(rect);
                return new BlockItem(temp, 0);
            } else if (index >= blocks.size()) {
                index = blocks.size() - 1;
            }
            return blocks.elementAt(index);
        }

        /**
         * The previous vector is cleared before it is replaced, so any holder of the old vector
         * sees it empty.
         */
        final synchronized void setBlocks(Vector<BlockItem> blocks) {
            if (this.blocks != null) {
                this.blocks.clear();
                this.blocks = null;
            }
            this.blocks = blocks;
        }
    }

    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        private boolean tapConsumed;
        private RenderView owner;

        public GestureHandler(RenderView owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onDoubleTap(MotionEvent ev) {
            if (viewState == null) {
                return false;
            }
            if (viewState.layout == null) {
                return false;
            }
            // A locked zoom still consumes the double tap, so it is not treated as two single
            // taps.
            if (viewState.zoomLocked) {
                return true;
            }

            int anchor = getScrollAnchor();
            int doubleTapPage = viewState.layout.getPageAt(new PdfPoint((int) ev.getX(), (int) ev.getY()));
            Point doubleTapPt = getPointForEvent(doubleTapPage, ev);
            int levelFit = getOrientationZoomLevel();
            // Double tap toggles between the fit level and twice that level, capped at the last
            // entry of zoomLevels; with fit 100 and a last entry of 400 the target is 200.
            int levelExist = Math.min(levelFit * 2, viewState.zoomLevels[viewState.zoomLevels.length - 1]);
            if (isLtrPageMode()) {
                levelFit = Math.max(levelFit, viewState.layout.getFitZoom(viewState.pageIndex));
            }

            if (levelExist == -1) {
                return true;
            }

            if (doubleTapPage != viewState.pageIndex) {
                // must jump document before zooming
                gotoPage(doubleTapPage, null, false, true);
            }

            // Below the doubled level the tap zooms in to it; at or above it the tap returns to
            // the fit level.
            int actualZoom = anchor < levelExist ? levelExist : levelFit;
            performZoom(actualZoom, doubleTapPt, 500);

            return true;
        }

        @Override
        public final boolean onDoubleTapEvent(MotionEvent ev) {
            return super.onDoubleTapEvent(ev);
        }

        @Override
        public final boolean onDown(MotionEvent ev) {
            // remember whether a fling was still running when the finger went down
            longPressed = scroller.flinging;

            if (isRtlPageMode()) {
                return true;
            }

            if (scroller.flinging) {
                // if a fling is happening, stop it
                scroller.stop();
                RenderView.access$6100(RenderView.this, false);
                // Records that this touch only stopped a fling, so the following tap does not
                // toggle full screen.
                flingStopped = true;
            } else {
                flingStopped = false;
            }
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // This call runs before the time check, so it also happens for swallowed flings.
            RenderView.access$6700(RenderView.this, true);
            // Flings within 250 ms of lastGestureTime are swallowed without scrolling.
            if (System.currentTimeMillis() - lastGestureTime < 250) {
                return true;
            }

            if (viewState == null || !viewState.scrollEnabled) {
                return false;
            }

            if (RenderView.access$9900(RenderView.this, viewState.pageIndex)) {
                RenderView.access$10000(RenderView.this, velocityX < 0);
                return true;
            } else if (isRtlPageMode()) {
                // Only the dominant axis counts here, and a negative velocity passes true to
                // scrollScreenful.
                if (isPdfReady() && Math.abs(velocityY) > Math.abs(velocityX)) {
                    scrollScreenful(velocityY < 0, false);
                } else if (isDocumentBusy()
                        && (Math.abs(velocityX) > Math.abs(velocityY))) {
                    scrollScreenful(velocityX < 0, false);
                }
                return true;
            }

            // Bounds left at MIN_VALUE or MAX_VALUE leave that side of the fling unbounded.
            int minX = Integer.MIN_VALUE, minY = Integer.MIN_VALUE, maxX = Integer.MAX_VALUE, maxY = Integer.MAX_VALUE;

            if (isLtrPageMode()) {
                int velocityPage = viewState.layout.getPageForPosition(viewState.position);
                int currentPage = viewState.layout.getPageForPosition(RenderView.this.currentPage);

                // When the two points fall on different pages, that page is scrolled into view
                // instead of flinging.
                if (velocityPage != currentPage) {
                    scrollPageIntoView(velocityPage, true);
                    return true;
                }

                IntRect pageRect = viewState.layout.getPageRect(currentPage, false);

                if (!isDocumentBusy()) { // vertical
                    int screenH = getViewHeight();
                    // Both bounds keep a 5 px margin: maxY is how far the screen bottom lies past
                    // the page bottom, minus 5, and minY is how far the screen top lies past the
                    // page top, plus 5.
                    maxY = viewState.position.y + screenH - pageRect.y - pageRect.height
                            - 5;
                    minY = viewState.position.y - pageRect.y + 5;

                    // Page start and end are judged from currentPage, not from viewState.position.
                    boolean startOfPage = RenderView.this.currentPage.y - pageRect.y <= 0;
                    boolean endOfPage = RenderView.this.currentPage.y + screenH
                            - pageRect.y - pageRect.height >= 0;

                    // A page turn needs a fling that is mostly vertical and at least 500 in speed;
                    // slower or diagonal flings scroll within the page.
                    if (Math.abs(velocityY) > Math.abs(velocityX)
                            && Math.abs(velocityY) >= 500) {
                        if (startOfPage && velocityY > 0 && minY <= 0
                                && currentPage > 1) {
                            // advance to previous page
                            scrollPageIntoView(currentPage - 1, true);
                            return true;
                        } else if (endOfPage && velocityY < 0 && maxY >= 0
                                && currentPage < getNumPages()) {
                            // advance to next page
                            scrollPageIntoView(currentPage + 1, true);
                            return true;
                        }
                    }

                    // check for scrolling within page
                    if (pageRect.height < screenH) {
                        // centerY is how far position.y lies from the position that centers a
                        // short page: screenH 800, height 600 and pageRect.y 1000 give 900, so
                        // position.y 950 yields 50.
                        int centerY = viewState.position.y
                                - (pageRect.y - (screenH - pageRect.height) / 2);
                        if (centerY < 0) {
                            // The speed toward the center is at least 500 and grows by 5 per pixel
                            // of distance.
                            velocityY = Math.min(-500,
                                    centerY * 5);
                            minY = centerY;
                            maxY = Integer.MAX_VALUE;
                        } else if (centerY <= 0) {
                            maxY = minY = 0;
                        } else {
                            velocityY = Math.max(500,
                                    centerY * 5);
                            minY = Integer.MIN_VALUE;
                            maxY = centerY;
                        }
                    } else if (maxY < 0) {
                        if (minY <= 0) {
                            velocityY = Math.min(-500,
                                    minY * 5);
                            maxY = Integer.MAX_VALUE;
                        } else {
                            int top = minY;
                            minY = maxY;
                            maxY = top;
                        }
                    } else {
                        velocityY = Math.max(500, maxY * 5);
                        minY = Integer.MIN_VALUE;
                    }

                    // without free scrolling, snap to the page instead
                    if (!drawEnabled
                            && (minY == Integer.MIN_VALUE
                                    || maxY == Integer.MAX_VALUE)) {
                        // --> snap to page
                        scrollPageIntoView(velocityPage, false);
                        // Both bounds at zero pin this axis of the fling to 0 after the snap.
                        minY = 0;
                        maxY = 0;
                    }
                } else { // horizontal
                    int screenW = getWidth();
                    minX = viewState.position.x + screenW - pageRect.x - pageRect.width
                            - 5;
                    maxX = viewState.position.x - pageRect.x + 5;

                    boolean startOfPage = RenderView.this.currentPage.x - pageRect.x <= 0;
                    boolean endOfPage = RenderView.this.currentPage.x + screenW
                            - pageRect.x - pageRect.width >= 0;

                    if (Math.abs(velocityX) > Math.abs(velocityY)
                            && Math.abs(velocityX) >= 500) {
                        if (startOfPage && velocityX > 0 && maxX <= 0
                                && currentPage > 1) {
                            // advance to previous page
                            scrollPageIntoView(currentPage - 1, true);
                            return true;
                        } else if (endOfPage && velocityX < 0 && minX >= 0
                                && currentPage < getNumPages()) {
                            // advance to next page
                            scrollPageIntoView(currentPage + 1, true);
                            return true;
                        }
                    }

                    // check for scrolling within page
                    if (pageRect.width < screenW) {
                        int centerX = viewState.position.x
                                - (pageRect.x - (screenW - pageRect.width) / 2);
                        if (centerX < 0) {
                            velocityX = Math.min(-500,
                                    centerX * 5);
                            minX = centerX;
                            maxX = Integer.MAX_VALUE;
                        } else if (centerX <= 0) {
                            maxX = minX = 0;
                        } else {
                            velocityX = Math.max(500,
                                    centerX * 5);
                            minX = Integer.MIN_VALUE;
                            maxX = centerX;
                        }
                    } else if (minX < 0) {
                        if (maxX <= 0) {
                            velocityX = Math.min(-500,
                                    maxX * 5);
                            minX = maxX;
                            maxX = Integer.MAX_VALUE;
                        }
                    } else {
                        velocityX = Math.max(500, minX * 5);
                        maxX = minX;
                        minX = Integer.MIN_VALUE;
                    }

                    // horizontal: don't allow scroll beyond next page
                    if (!drawEnabled
                            && (minX == Integer.MIN_VALUE || maxX == Integer.MAX_VALUE)) {
                        // --> snap to page
                        scrollPageIntoView(velocityPage, false);
                        minX = 0;
                        maxX = 0;
                    }
                }
            }
            ScrollController controller = scroller;
            // The controller's position is synced first so the fling starts from lastX and lastY.
            controller.syncPosition();
            controller.scroller.fling(controller.lastX, controller.lastY, (int) velocityX, (int) velocityY,
                    minX, maxX, minY, maxY);
            // a bound that is open on one side only becomes the end point of the fling
            if (minX != Integer.MIN_VALUE && maxX == Integer.MAX_VALUE) {
                controller.scroller.setFinalX(minX);
            } else if (minX == Integer.MIN_VALUE && maxX != Integer.MAX_VALUE) {
                controller.scroller.setFinalX(maxX);
            }
            if (minY != Integer.MIN_VALUE && maxY == Integer.MAX_VALUE) {
                controller.scroller.setFinalY(minY);
            } else if (minY == Integer.MIN_VALUE && maxY != Integer.MAX_VALUE) {
                controller.scroller.setFinalY(maxY);
            }
            // The controller is posted as a Runnable so the fling is animated on the UI thread.
            controller.view.post(controller);
            return true;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            RenderScreen rs = (RenderScreen) context;
            if (rs != null && rs.fullScreener != null) {
                if (rs.fullScreener.shouldHide(e1)) {
                    rs.fullScreener.hide(true);
                }
                if (rs.searchView != null) {
                    rs.searchView.clearFocus();
                }
            }

            // Scrolling cancels any selection message scheduled by onShowPress.
            selectionHandler.removeMessages(0);
            if (viewState == null || isRtlPageMode()) {
                return false;
            } else if (focusedIndex != -1) {
                focusedIndex = -1;
                blinkOn = false;
                invalidate();
            }

            if (RenderView.access$9900(RenderView.this, viewState.pageIndex)) {
                return true;
            } else if (viewState.scrollEnabled) {
                scrollDelta((int) distanceX, (int) distanceY, 6);
            }
            return true;
        }

        @Override
        public final void onLongPress(MotionEvent ev) {
        }

        @Override
        public final void onShowPress(MotionEvent ev) {
            boolean refresh = false;

            int index = RenderView.access$10100(RenderView.this, ev);
            if (index != focusedIndex) {
                focusedIndex = index;
                refresh = true;
            }

            // A focused link blinks instead of scheduling the selection message.
            if (focusedIndex != -1) {
                blinkOn = true;
                refresh = true;
            } else if (!longPressed) {
                // Message 0 carries a copy of the event, because the detector may reuse the
                // original; it fires after the long-press timeout unless onScroll removes it
                // first.
                Message m = Message.obtain();
                m.what = 0;
                m.obj = MotionEvent.obtain(ev);
                selectionHandler.sendMessageDelayed(m, ViewConfiguration.getLongPressTimeout());
            }

            if (refresh) {
                invalidate();
            }
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent ev) {
            if (viewState == null) {
                return false;
            }
            if (viewState.layout == null || viewState.document == null) {
                return false;
            }
            // Set by onSingleTapUp after a link click, so the confirmed tap that follows does
            // nothing more.
            if (tapConsumed) {
                tapConsumed = false;
                return true;
            }
            // Taps within 250 ms of lastGestureTime are consumed without action.
            if (System.currentTimeMillis() - lastGestureTime < 250) {
                return true;
            }

            boolean annotationMode = annotHandler.isActive();
            if (viewState.selectionActive && annotationMode) {
                if (popupBar != null || selectionMode != 0) {
                    RenderView.this.cancelSelection(true);
                    return true;
                }
            }

            Annotation2 annotation = RenderView.access$9400(RenderView.this, ev);
            // An editable annotation replaces annotHandler with a new AnnotationTool for that
            // annotation before the tap is passed on.
            if (annotation != null && annotation.isEditable()) {
                resetMode(false);
                annotHandler = new AnnotationTool(RenderView.this, annotation, false);
                annotHandler.onTap(ev);
                showAnnotationMenu();
            } else if (!annotHandler.isActive()) {
                resetMode(true);
            }

            return true;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent ev) {
            // A link fires only when the finger lifts on the same link that was focused at press
            // time.
            if (blinkOn && focusedIndex != -1
                    && focusedIndex == RenderView.access$10100(RenderView.this, ev)) {
                blinkOn = false;
                tapConsumed = true;
                invalidate();
                handleLinkClick(focusedIndex);
                return true;
            }

            boolean handled = false;
            Annotation2 annotation = RenderView.access$9400(RenderView.this, ev);
            if (annotation != null && annotation.isEditable()) {
                handled = true;
                setPdfAutoHideEnabled(false);
            } else {
                setPdfAutoHideEnabled(true);
            }

            // Full screen toggles only when the tap neither stopped a fling nor hit an editable
            // annotation; otherwise the flag is reset for the next tap.
            if (!flingStopped && !handled) {
                ((RenderScreen) context).fullScreener.toggle();
            } else {
                flingStopped = false;
            }

            return super.onSingleTapUp(ev);
        }
    }
}
