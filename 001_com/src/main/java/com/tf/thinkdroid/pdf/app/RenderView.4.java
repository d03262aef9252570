package com.tf.thinkdroid.pdf.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.DecelerateInterpolator;
import com.tf.base.DebugFlags;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.pdf.pdf.BadCatalogException;
import com.tf.thinkdroid.pdf.pdf.DRMException;
import com.tf.thinkdroid.pdf.pdf.DamagedException;
import com.tf.thinkdroid.pdf.pdf.EncryptedException;
import com.tf.thinkdroid.pdf.pdf.OpenFileException;
import com.tf.thinkdroid.pdf.pdf.PdfDocument3;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PageAnnotation;
import com.tf.thinkdroid.pdf.render.PageAnnotation2;
import com.tf.thinkdroid.pdf.render.PageRenderer;
import com.tf.thinkdroid.pdf.render.PdfPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

public class RenderView extends SurfaceView
        implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener, SurfaceHolder.Callback {

    // Input that would move the view again is ignored until this time
    private long lastDrawTime;
    ViewState viewState;
    public RenderListener listener;
    private boolean surfaceReady;
    private boolean layoutDone;
    private boolean fullScreenMode;
    private ScrollAnimator scroller = new ScrollAnimator(this);
    private boolean forceRedraw = false;
    private int scrollState = 0;
    private int focusedIndex = -1;
    private TouchState touchState = new TouchState();
    private boolean drawScrollBars = false;
    protected boolean released = false;
    Context context;
    Resources resources;

    private final class ViewRequest {
        public PdfPoint center = new PdfPoint();
        public int page;
        public boolean reflowMode;
        public int zoom;
        public int unit;

        ViewRequest(int page, boolean reflowMode, int zoom, PdfPoint center, int unit) {
            this.page = page;
            this.reflowMode = reflowMode;
            this.zoom = zoom;
            this.center = center;
            this.unit = unit;
        }
    }

    /**
     * Compares the file's first bytes with the marker string. A missing file, a failed read or a
     * file shorter than the marker gives false, because the unread bytes stay zero and the
     * comparison fails.
     */
    private static boolean isDrmFile(String fileName) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(fileName);
            String nascaMagic = "<## NASCA DRM FILE";
            byte[] buffer = new byte[nascaMagic.length()];
            // A single read may return fewer bytes than asked for. Any bytes it does not fill stay
            // zero and cannot match the marker.
            in.read(buffer, 0, nascaMagic.length());
            if (nascaMagic.compareTo(new String(buffer)) == 0)
                return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (null != in) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * A non-null uri opens through the view state's document URI. Otherwise the given
     * RandomAccessFile is opened. In both cases the page and filename are set before open is
     * called.
     */
    public PdfDocument3 openDocument(final Object pdfDoc, Object lock, RandomAccessFile file, Uri uri,
            String filename, final int pageNum, final int zoom, final int rotate, final Drawable logo)
            throws BadCatalogException, DRMException, DamagedException, EncryptedException, OpenFileException {
        if (uri != null) {
            initView(uri, uri.getLastPathSegment(), uri.getPath(), filename, null, zoom, 65538,
                    false, false, false, false, false, false);
            viewState.currentPage = pageNum;
            viewState.filename = filename;
            viewState.document.open(viewState.documentUri, filename, null);
        }
        else {
            initView(null, null, null, filename, null, zoom, 65538,
                    false, false, false, false, false, false);
            viewState.currentPage = pageNum;
            viewState.filename = filename;
            viewState.document.open(file, filename, null);
        }

        // The listener is attached only after open returns. Events raised while opening do not
        // reach it.
        viewState.document.updateListener = viewState.updateListener;

        viewState.opened = true;
        // The first update is sent only when the view is shown. Otherwise updatePending keeps
        // whatever initView left in it.
        if (isShown()) {
            viewState.updatePending = false;
            viewState.updateListener.pdfUpdate(3, 0);
        }

        return viewState.document;
    }

    /**
     * Ignored in reflow mode. The zoom that fits the rectangle is capped at the largest entry of
     * zoomLevels, and the zoom centres on the rectangle's midpoint. For example, x=100 and
     * width=200 give a centre x of 200.
     */
    public void performZoom(IntRect rect) {
        if (viewState.reflowMode) return;

        int newzoom = Math.min(viewState.layout.getFitZoom(rect.width, rect.height),
                viewState.zoomLevels[viewState.zoomLevels.length - 1]);
        performZoom(newzoom, new Point(rect.x + (rect.width / 2), rect.y + (rect.height / 2)));
    }

    public void performZoom(int newZoomMode) {
        // In reflow mode the zoom is skipped when the current page has no text.
        if (viewState != null && viewState.reflowMode && ! checkHasText(viewState.currentPage))
            return;
        syncVisiblePage(false);
        forceRedraw = false;
        // In LTR page mode, mode 1 is replaced by the current page's own zoom before the view is
        // recalculated.
        if (newZoomMode == 1) {
            if (isLtrPageMode()) {
                newZoomMode = viewState.layout.getPageZoom(viewState.currentPage);
            }
        }
        calcView(viewState.reflowMode, newZoomMode, new PdfPoint(getWidth() / 2, getViewHeight() / 2), 1);
        invalidate();
        showZoomToast();
    }

    public void performZoom(final int newZoom, final Point clickPoint) {
        performZoom(newZoom, clickPoint, 0);
    }

    /**
     * Performs an animated zoom and then shows the zoom toast after the
     * specified delay.
     */
    public void performZoom(final int newZoom, final Point clickPoint, final int postDelay) {
        final int start = getScrollAnchor();

        final long started = System.currentTimeMillis();
        fullScreenMode = true;

        // Raise this thread's priority while the zoom animates
        final int oldPriority = Thread.currentThread().getPriority();
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        // The previous render mode is kept so it can be put back after the loop.
        final int oldGamma = viewState.document.setRenderMode(1);

        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        while (viewState != null && viewState.document != null) {
            final long now = System.currentTimeMillis();
            // The fraction eases over 375 ms. When animateZoom is off it is 1 at once, so the view
            // jumps in one step.
            float f = interpolator.getInterpolation(viewState.document.animateZoom ? Math.min(1,
                    (float) (now - started) / 375) : 1);
            // Steps linearly from the starting anchor toward the target. For example, start 100,
            // target 200 and f 0.5 give a partial zoom of 150.
            int partial = (newZoom > start) ? start + (int) (f * (newZoom - start)) : start
                    - (int) (f * (start - newZoom));
            // The click point is mapped to screen coordinates again on every step, because each
            // partial zoom moves it.
            final Point p = getScreenPoint(viewState.currentPage, clickPoint.x, clickPoint.y);
            calcView(viewState.reflowMode, partial, new PdfPoint(p.x, p.y), 1);
            if (f < 1)
                invalidate();
            else {
                break;
            }
        }
        fullScreenMode = false;
        invalidate();
        scheduleMenuCheck();

        // Priority and render mode are restored only after the loop exits.
        Thread.currentThread().setPriority(oldPriority);
        viewState.document.setRenderMode(oldGamma);

        ((RenderScreen) context).getHandler().postDelayed(new Runnable() {

            @Override
            public final void run() {
                showZoomToast();
            }
        }, postDelay);
    }

    public void rotate(final int degrees) {
        // One wrap keeps the rotation in [0, 360) when degrees lies within ±360. For example, 270
        // + 180 = 450 wraps to 90.
        viewState.rotation += degrees;
        if (viewState.rotation < 0)
            viewState.rotation += 360;
        else if (viewState.rotation >= 360)
            viewState.rotation -= 360;
        invalidate();
    }

    public void saveRecent() {

        if (viewState == null)
            return;
        // Nothing is recorded for unopened documents, documents without a URI, or documents opened
        // with a source override.
        if (!viewState.saveRecentEnabled ||
                !viewState.opened || viewState.layout == null || viewState.documentUri == null
                || viewState.sourceOverride != null) {
            return;
        }

        // Recreate document history
        final RecentDocs.RecentDoc doc = new RecentDocs.RecentDoc();
        doc.uri = viewState.documentUri;
        doc.page = viewState.layout.getPageAt(viewState.scrollPos);
        doc.reflowMode = viewState.reflowMode;
        if (viewState.reflowMode) {
            doc.zoom = viewState.reflowZoom;
        } else if (viewState.layout != null && isLtrPageMode() && isAtTargetPage()) {
            doc.zoom = 1;
        } else {
            doc.zoom = viewState.zoom;
        }
        doc.anchor = -1;
        IntRect bounds = viewState.layout.getPageBounds(doc.page, false);
        // The offsets are stored relative to the page's bounds, so the position can be restored
        // even if the page's place in the layout changes.
        doc.offsetX = viewState.scrollPos.x - bounds.x;
        doc.offsetY = viewState.scrollPos.y - bounds.y;
        doc.rotation = viewState.rotation;

        final Context context = this.context;

        /* Read in the saved settings */
        final Vector<RecentDocs.RecentDoc> v = RecentDocs.load(context);

        /* Remove this doc from the list, then prepend */
        final RecentDocs.RecentDoc old = RecentDocs.find(v, doc.uri);
        // Removing any existing entry for the same URI before prepending keeps one entry per
        // document, newest first.
        if (old != null)
            v.remove(old);
        v.insertElementAt(doc, 0);

        final int historyDepth = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "tfp_num_recent_docs", 5);

        /* trim list if it exceeds history limit */
        if (v.size() > historyDepth)
            v.removeElementAt(v.size() - 1);

        /* Write out updated list */
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(
                context).edit();
        // Keys are numbered from 1 in list order.
        int i = 1;
        for (RecentDocs.RecentDoc entry : v)
            edit.putString("tfp_recent_doc_info_" + (i++), entry.toString());
        edit.commit();
    }

    private void saveThumbnail() {
        // Continues only when filename is null or empty.
        if (viewState.filename != null && !viewState.filename.equals("")) {
            return;
        }
        if (!(viewState.opened) || viewState.document == null) {
            return;
        }

        // Thumbnails are only saved for local files when the sandbox policy is off
        if (System.getProperty("com.seltatec.sandboxpolicy", "disabled").equalsIgnoreCase("enabled")
                || !viewState.contentUri.getScheme().equalsIgnoreCase("file"))
            return;

        // Save Thumbnail
        String cacheDirName = null;
        String local_contenturi_realpath = ((RenderScreen) getContext()).getIntent()
                .getStringExtra("local_contenturi_realpath");

        if (local_contenturi_realpath == null) {
            cacheDirName = StoragePaths2.getCacheDirName(this.context, viewState.contentUri) + "/";
        } else {
            Uri uri = Uri.fromFile(new File(local_contenturi_realpath));
            cacheDirName = StoragePaths2.getCacheDirName(this.context, uri) + "/";
        }
        Log.d("TEST_LOG", "cacheDirName : " + cacheDirName);

        File cacheDir = new File(cacheDirName);
        File thumbFile = new File(cacheDirName + "thumbnail.png");
        Bitmap origBitmap = viewState.document.getPageBitmap(viewState.currentPage);
        if (origBitmap == null) return;

        Bitmap bmpToDraw = null;
        // The recycled check and the scaling run while holding the bitmap's lock.
        synchronized (origBitmap) {
            if (origBitmap.isRecycled()) {
                return;
            }

            Activity activity = (Activity) this.context;
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            final int width  = (int)Math.round(202*metrics.density);
            final int height = (int)Math.round(202*metrics.density);

            // Fits the page inside a 480x522 box while keeping its aspect ratio. For example, a
            // 1000x2000 bitmap scales to 261x522.
            float scaleToFitWidth = (float)480/(float)origBitmap.getWidth();
            float scaleToFitHeight = (float)522/(float)origBitmap.getHeight();

            int scaledWidth = 480;
            int scaledHeight = 522;
            if (scaleToFitWidth <= scaleToFitHeight) {
                scaledHeight = (480*origBitmap.getHeight())/(origBitmap.getWidth());
            } else {
                scaledWidth = (522*origBitmap.getWidth())/(origBitmap.getHeight());
            }

            bmpToDraw = Bitmap.createScaledBitmap(origBitmap, scaledWidth, scaledHeight, true);
            if (bmpToDraw != null) {
                if (viewState.showAnnotations) {
                    Vector<PageAnnotation2> v = viewState.document.annotations.getPageAnnotations(viewState.currentPage);
                    int internalAnnotationsLength = v.size();
                    if (internalAnnotationsLength > 0) {
                        // A Canvas can only draw into a mutable bitmap. An immutable result is
                        // copied, and the original is recycled.
                        if (!bmpToDraw.isMutable()) {
                            Bitmap mutbmp = bmpToDraw.copy(bmpToDraw.getConfig(), true);
                            bmpToDraw.recycle();
                            bmpToDraw = mutbmp;
                        }
                        Canvas canvas = new Canvas(bmpToDraw);
                        Paint paint = new Paint();
                        PageRenderer pr = new PageRenderer(canvas, paint, null);
                        // A large clip rectangle, so annotations are not cut off.
                        IntRect bounds = new IntRect(0, 0, 10000, 10000);
                        IntRect rawbounds = viewState.layout.getRawPageBounds(viewState.currentPage, false);

                        // Annotations are scaled from the raw page width to the thumbnail width.
                        pr.setup(bmpToDraw.getWidth(), rawbounds.width, 0, 0, bounds, new PageAnnotation());

                        for (int i = 0; i < internalAnnotationsLength; i++) {
                            PageAnnotation2 annot = v.elementAt(i);
                            annot.draw(pr);
                        }
                    }
                }
                if (null != bmpToDraw) {
                    try {
                        cacheDir.mkdirs();
                        cacheDir.mkdir();
                        thumbFile.createNewFile();
                        Log.d("TEST_LOG", "thumbFile : " + thumbFile.exists());
                        OutputStream fOut = new FileOutputStream(thumbFile);
                        bmpToDraw.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                    // Recycled even when writing the file failed. The broadcast is still sent
                    // afterwards.
                    bmpToDraw.recycle();

                    Intent intent = new Intent();
                    intent.setAction("com.tf.intent.action.SAVE_THUMBNAIL");
                    // The broadcast is limited to this package unless debug flags are enabled.
                    if (!DebugFlags.isEnabled()) {
                        intent.setPackage(getContext().getPackageName());
                    }
                    activity.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Moves the view by the given deltas.
     *
     * @param dx
     *            the change along the X axis
     * @param dy
     *            the change along the Y axis
     * @param type
     *            the kind of event that caused the motion
     */
    public boolean scrollDelta(int dx, int dy, int type) {
        if (null == viewState || null == viewState.layout) {
            return false;
        }

        hidePopupBar();

        // Scroll types 4 and 5 are ignored while an animated scroll runs. Type 7 is also ignored
        // until lastDrawTime has passed.
        if ((type == 4 || type == 5) && scroller.active) {
            return false;
        }

        if (type == 7 && (scroller.active || System.currentTimeMillis() < lastDrawTime)) {
            return false;
        }

        // Types 1 to 3 move the view directly instead of paging by screenfuls
        final boolean directScroll = (type == 1 || type == 2 || type == 3);

        try {
            // In RTL page mode, paged gestures move one screenful along their dominant axis. The
            // first call only asks whether a move is possible.
            if (!directScroll && type != 6 && isRtlPageMode()) {
                boolean fwd = false;
                boolean single = false;
                if (!isDocumentBusy() && Math.abs(dx) > Math.abs(dy)) {
                    fwd = (dx > 0) ? true : false;
                    single = scrollScreenful(fwd, true);
                } else if (Math.abs(dy) > Math.abs(dx)) {
                    fwd = (dy > 0) ? true : false;
                    single = scrollScreenful(fwd, true);
                }
                if (single) {
                    // If flick gesture, set timer to delay next input event
                    if (triggerTimer(type, dx, dy)) {
                        // Need to wait before scrolling again
                        return false;
                    }
                    // Fling to next screen
                    scroller.abort();
                    scrollScreenful(fwd, false);
                    // Blocks further type 7 input for 500 ms after a fling.
                    lastDrawTime = System.currentTimeMillis() + 500;
                    return false;
                }
            }

            // Save position for comparison
            PdfPoint src = new PdfPoint(viewState.scrollPos);
            boolean redrawScreen = false;

            viewState.scrollPos.x += dx;
            viewState.scrollPos.y += dy;
            // Pulls the new position back inside the allowed area. Direct scrolls and type 6 use
            // the second clamping mode.
            clampScrollPosition(src, directScroll || type == 6);

            // Turn the page when the position could not move along the main axis of the gesture
            if (isLtrPageMode() && (type == 4 || type == 5 || type == 7)) {
                int toPage = -1;
                if (src.x == viewState.scrollPos.x) {
                    if (Math.abs(dx) > Math.abs(dy)) {
                        if (dx > 0 && viewState.currentPage < getNumPages()) {
                            toPage = viewState.currentPage + 1;
                        } else if (dx < 0 && viewState.currentPage > 1) {
                            toPage = viewState.currentPage - 1;
                        }
                    }
                }
                if (src.y == viewState.scrollPos.y) {
                    if (Math.abs(dy) > Math.abs(dx)) {
                        if (dy > 0 && viewState.currentPage < getNumPages()) {
                            toPage = viewState.currentPage + 1;
                        } else if (dy < 0 && viewState.currentPage > 1) {
                            toPage = viewState.currentPage - 1;
                        }
                    }
                }
                if (toPage != -1) {
                    // If flick gesture, set timer to delay next input event
                    if (triggerTimer(type, dx, dy)) {
                        // Need to wait before scrolling again
                        return false;
                    }
                    // Fling to next screen
                    scroller.abort();
                    scrollPageIntoView(toPage, true);
                    lastDrawTime = System.currentTimeMillis() + 500;
                    return false;
                }
            }

            // Only update screen if position has changed.
            if (src.x != viewState.scrollPos.x || src.y != viewState.scrollPos.y) {
                redrawScreen = true;
                postInvalidate();
                if (!drawScrollBars) {
                    awakenScrollBars();
                }
                if (type == 2) {
                    viewState.layout.getPageAt(src);
                    updatePageToast(viewState.layout.getPageAt(viewState.scrollPos));
                }
                updatePageListener();
            }

            if (type == 0 || type == 3 || type == 4 || type == 5 || type == 7) {
                scheduleMenuCheck();
                // Outside RTL page mode, a scroll forces a redraw, cancels the toast and syncs the
                // visible page.
                if (type != 0 && isRtlPageMode() == false) {
                    forceRedraw = true;
                    // We've scrolled, force redraw
                    ((RenderScreen) getContext()).cancelToast();
                    syncVisiblePage(false);
                }
            }

            return redrawScreen;
        }

        catch (NullPointerException npe) {
            return false;
        }
    }

    /**
     * When query is true nothing moves, and the result only says whether a screenful or page move
     * exists. Otherwise the scroller animates for 500 ms, or the view jumps to the adjacent page
     * when no further screen exists on this page.
     */
    public boolean scrollScreenful(final boolean fwd, final boolean query) {
        boolean retval = true;
        final PdfPoint p = fwd ? viewState.layout.getNextScreen(viewState.scrollPos)
                : viewState.layout.getPreviousScreen(viewState.scrollPos);
        if (p != null) {
            if (!query) {
                // The scroller takes the delta as the current position minus the target.
                final int dx = viewState.scrollPos.x - p.x;
                final int dy = viewState.scrollPos.y - p.y;
                scroller.startScroll(dx, dy, 500);
            }
        }
        else {
            if (fwd && viewState.currentPage < getNumPages()) {
                if (!query)
                    gotoLocation(viewState.currentPage + 1, 8, null, 0, false);
            }
            else if (!fwd && viewState.currentPage > 1) {
                if (!query)
                    gotoLocation(viewState.currentPage - 1, 5, null, 0, false);
            }
            else {
                retval = false;
            }
        }
        // Focus is cleared only after a real move.
        if (retval && ! query)
            focusedIndex = -1;
        return retval;
    }

    public void scrollSmoothly(int dx, int dy, int axisLimit) {
        if (null == viewState || null == viewState.layout) {
            return;
        }

        final int viewHeight = getViewHeight();
        final int viewWidth = getWidth();

        final int page = viewState.layout.getPageAt(viewState.scrollPos);
        final IntRect pageBounds = viewState.layout.getPageBounds(viewState.currentPage, false);
        final PdfPoint size = viewState.layout.getDocumentSize();

        // When the PDF is ready, scrolling runs along the horizontal axis. Otherwise it runs along
        // the vertical axis. A negative delta means forward.
        if (isPdfReady()) {
            if (isLtrPageMode()) {
                int xDelta = 0;
                int yDelta = 0;

                if (dx > 0) {
                    // The horizontal delta is clamped so the view stops 5 px beyond the current
                    // page's edge.
                    xDelta = Math.min(dx, viewState.scrollPos.x - pageBounds.x + 5);
                }
                else {
                    xDelta = Math.max(dx, viewState.scrollPos.x + viewWidth - pageBounds.x - pageBounds.width - 5);
                }

                if (dy > 0) {
                    yDelta = Math.min(dy, viewState.scrollPos.y);
                }
                else {
                    yDelta = Math.max(dy, viewState.scrollPos.y - size.y);
                }

                // With no room left on the page, the view moves to the neighbouring page instead.
                if (xDelta == 0 && yDelta == 0) {
                    if (dx > 0 && page > 1) {
                        scrollPageIntoView(page - 1, true);
                    }
                    else if (dx < 0 && page < getNumPages()) {
                        scrollPageIntoView(page + 1, true);
                    }
                }
                else {
                    scroller.startScroll(xDelta, yDelta, 300);
                }
            }
            else {
                scrollScreenful(dx < 0 ? true : false, false);
            }
        }
        else {
            if (isLtrPageMode()) {
                int xDelta = 0;
                int yDelta = 0;

                if (dx > 0) {
                    xDelta = Math.min(dx, viewState.scrollPos.x);
                }
                else {
                    xDelta = Math.max(dx, viewState.scrollPos.x - size.x);
                }

                if (dy > 0) {
                    // The vertical delta is clamped so the view stops 5 px beyond the current
                    // page's top or bottom.
                    yDelta = Math.min(dy, viewState.scrollPos.y - pageBounds.y - 5);
                }
                else {
                    yDelta = Math.max(dy, viewState.scrollPos.y + viewHeight - pageBounds.y - pageBounds.height - 5);
                }

                if (xDelta == 0 && yDelta == 0) {
                    if (dy > 0 && page > 1) {
                        scrollPageIntoView(page - 1, true);
                    }
                    else if (dy < 0 && page < getNumPages()) {
                        scrollPageIntoView(page + 1, true);
                    }
                }
                else {
                    scroller.startScroll(xDelta, yDelta, 300);
                }
            }
            else {
                scrollScreenful(dy < 0 ? true : false, false);
            }
        }
    }

}
