/*
 * Draws one slide of the show document inside the scroll view. onMeasure sizes the view from the
 * shared SlideBitmapStorage slide size times the zoom and derives drawScale. onDraw then applies
 * that scale to paint the slide's recorded Picture, a screen-cast bitmap or a placeholder, in that
 * order of preference. The last picture drawn is kept in beforePicture, so a slide whose picture
 * is not loaded yet still shows the earlier content; it is released on focus loss or when
 * replaced. Comment buttons are painted over the picture, and trackers come from MultiTrackerView
 * through super.onDraw and onTrackChanged.
 */
package com.tf.thinkdroid.show.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.tf.drawing.DrawingObject;
import com.tf.show.doc.ShowComment;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.Slide;
import com.tf.thinkdroid.common.app.TFActivity;
import com.tf.thinkdroid.common.widget.track.DrawingTracker;
import com.tf.thinkdroid.common.widget.track.ObjectTracker;
import com.tf.thinkdroid.common.widget.track.Tracker;
import com.tf.thinkdroid.show.ScreenCastBitmaps;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.SlideBitmapStorage;
import com.tf.thinkdroid.show.comment.CommentBounds;
import com.tf.thinkdroid.show.comment.CommentButtonRenderer;
import com.tf.thinkdroid.show.common.R;
import com.tf.thinkdroid.show.doc.DocumentAccessor;
import com.tf.thinkdroid.show.graphics.SlideOverlay;
import com.tf.thinkdroid.show.text.SelectableRootView;
import com.tf.thinkdroid.show.view.SlideReplayHolder;
import com.tf.thinkdroid.show.view.SlideViewManager;

import java.awt.Dimension;
import java.util.List;

/**
 * A class to represent SlideView.
 */
public class SlideView extends MultiTrackerView {
    /** Used to indicate whether first draw has been logged or not */
    private static boolean loggedFirstDraw = false;
    /** Slide's zoom factor */
    public float zoom = -1;
    /** Base zoom of the slide */
    private float baseZoom;
    /** Loaded slide index */
    public int slideIndex;
    /** Related document holder */
    private DocumentAccessor documentHolder;
    /** View manager */
    private SlideViewManager renderer;
    /** Slide overlay */
    public SlideOverlay slideOverlay = null;
    private SlideOverlay cachedOverlay = null;
    /** Whether text is being edited */
    public boolean editingText = false;
    /** Background to paint */
    private BitmapDrawable savedBackground = null;
    private BitmapDrawable background = null;
    /** Picture before drawing finish */
    public SlideReplayHolder beforePicture = null;
    /** Picture before SlideView gets changed */
    public SlideReplayHolder beforeSlidesPicture = null;
    /** Slide bounds */
    private Rect slideBounds = new Rect();
    /** Draw scale */
    private float drawScale;

    /**
     * The activity's scroll view is looked up once in the constructor; onLayout scrolls it to
     * center this view.
     */
    private ShowScrollView scroller;

    public SlideView(ShowActivity act, int index, SlideViewManager renderer) {
        super(act);
        // Reads the accessor through the context, which must be a ShowActivity.
        this.documentHolder = ((ShowActivity)getContext()).getDocumentState().getSession().accessor;
        this.slideIndex = index;
        this.renderer = renderer;

        slideOverlay = SlideViewManager.createSlideRenderer(act);
        this.scroller = (ShowScrollView) act.findViewById(R.id.show_ui_screen_scroller);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // centerOnLayout is a one-shot flag that is cleared after the first layout that sees it,
        // so later layouts keep the user's scroll position. Example: a 2000x1500 view in a
        // 1000x800 scroller scrolls to (500, 350), which shows the middle.
        if (((ShowActivity) getContext()).getShowState().centerOnLayout) {
            scroller.scrollTo((getWidth() - scroller.getWidth()) / 2, (getHeight() - scroller.getHeight()) / 2);

            ((ShowActivity) getContext()).getShowState().centerOnLayout = false;
        }
    }

    /**
     * Assigning the same holder again does nothing; a different holder first releases the old one,
     * and that frees it only if the view manager no longer holds it.
     */
    public void setBeforeSlidesPicture(SlideReplayHolder pic) {
        if (beforeSlidesPicture != pic) {
            if (beforeSlidesPicture != null) {
                releaseBeforeSlidesPicture();
            }

            beforeSlidesPicture = pic;
        }
    }

    /**
     * Same rule as setBeforeSlidesPicture, applied to the picture used as a fallback in onDraw.
     */
    public void setBeforePicture(SlideReplayHolder pic) {
        if (beforePicture != pic) {
            if (beforePicture != null) {
                releaseBeforePicture();
            }

            beforePicture = pic;
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        // All drawing is skipped while the activity's autoSaveRegistered flag is set.
        if (((ShowActivity) getContext()).autoSaveRegistered) {
            return;
        }

        // Load slide picture
        SlideReplayHolder pic = null;
        // Index 9999 never loads a picture and goes straight to the screen-cast or placeholder
        // path.
        if (slideIndex != 9999) {
            ((ShowActivity) getContext()).getShowState();
            pic = renderer.getOrLoadPicture(slideIndex, false);
            // If the manager has no picture yet, the last one drawn by this view is reused; a
            // freshly loaded picture becomes the new beforePicture, so it stays available until
            // replaced.
            if (pic == null) {
                pic = beforePicture;
            } else {
                setBeforePicture(pic);
            }
        }

        boolean succeedToDraw = false;
        if (pic != null) {
            // if the background picture is ready.
            Picture background = pic.getPicture();
            if (background != null) {
                if (background != null) {
                    c.save();
                    // drawScale maps bitmap-space slideBounds to the current zoom; see onMeasure.
                    c.scale(drawScale, drawScale);
                    c.drawPicture(background, this.slideBounds);
                    c.restore();

                    // Comments are drawn after restore, so they use view coordinates computed from
                    // zoom rather than being scaled by drawScale.
                    drawComments(c);

                    try {
                        // loggedFirstDraw is static, so onFirstShown is reported once per process,
                        // not once per view or document.
                        if (!loggedFirstDraw) {
                            ((TFActivity) getContext()).activityDelegate.onFirstShown(this.documentHolder.showDoc);
                            loggedFirstDraw = true;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace(System.err);
                    }
                }

                // Trackers are drawn by the superclass on top of the slide, and only when a
                // picture was drawn.
                super.onDraw(c);
            }
            // Returns even when the holder's Picture is null, so in that case neither the
            // screen-cast bitmap nor the placeholder is drawn.
            return;
        } else {
            // Screen cast: draw the cached bitmap until the picture is ready
            {
                ShowActivity act = (ShowActivity) getContext();
                if (ShowActivity.hasScreenCast()) {
                    int showPageIndex = ((ShowActivity) getContext()).getScreenCastState().getCacheIndex(slideIndex);
                    // -1 is treated as no cached bitmap; only cache indexes below 3 are looked up
                    // in ScreenCastBitmaps.
                    if (showPageIndex != -1 && showPageIndex < 3) {
                        Bitmap background = ScreenCastBitmaps.getInstance().getBitmap(showPageIndex);
                        if (background != null) {
                            if (background != null && ScreenCastBitmaps.getInstance() != null) {
                                c.save();
                                c.scale(drawScale, drawScale);
                                // Source and destination are both slideBounds, so the bitmap is
                                // copied 1:1 in bitmap space and drawScale does the resizing.
                                c.drawBitmap(background, slideBounds, slideBounds, null);
                                c.restore();
                            }

                            succeedToDraw = true;
                        }
                    }
                }
            }
        }

        // The placeholder is drawn whenever no cached bitmap was drawn, except when the activity
        // was started with the newfile extra set to true.
        if (!succeedToDraw && !((ShowActivity) getContext()).getIntent().getBooleanExtra("newfile", false)) {
            c.save();
            c.scale(drawScale, drawScale);
            SlideViewManager rnd = renderer;
            Rect textBounds = rnd.largeTextBounds;
            Paint p = SlideViewManager.largeTextPaint;
            float ascent = rnd.largeAscent;
            float descent = rnd.largeDescent;

            rnd.drawPlaceholder(c, slideBounds, textBounds, p, ascent, descent, slideIndex, true);
            c.restore();
        }
    }

    /**
     * Disposes beforePicture.
     */
    public final void releaseBeforePicture() {
        // The holder is handed back to SlideBitmapStorage only when the view manager no longer
        // tracks it, so a picture still cached there is not freed; otherwise beforePicture is
        // kept.
        if (beforePicture != null && !renderer.containsHolder(beforePicture)) {
            ShowActivity c = (ShowActivity) getContext();
            SlideBitmapStorage holder = SlideBitmapStorage.getInstance();
            holder.releaseView(beforePicture);
            beforePicture = null;
        }
    }

    /**
     * Disposes beforeSlidesPicture.
     */
    public final void releaseBeforeSlidesPicture() {
        // Same rule as releaseBeforePicture, but the field is not cleared here;
        // setBeforeSlidesPicture overwrites it right after calling this.
        if (beforeSlidesPicture != null && !renderer.containsHolder(beforeSlidesPicture)) {
            ShowActivity c = (ShowActivity) getContext();
            SlideBitmapStorage holder = SlideBitmapStorage.getInstance();
            holder.releaseView(beforeSlidesPicture);
        }
    }

    public final void refreshComment() {
        // Only the tracker at index 0 is refreshed, and only when its target is a DrawingObject,
        // in which case the tracker is cast to DrawingTracker.
        ObjectTracker tracker = getTrackerAt(0);
        Object affObj = null;
        if (tracker != null) {
            affObj = tracker.target;
            if (affObj instanceof DrawingObject) {
                final DrawingTracker drawing = (DrawingTracker) tracker;
                final DrawingObject drawingObject = (DrawingObject) affObj;
                // The refresh is posted to run on the UI thread after the current work instead of
                // inside this call.
                post(new Runnable() {
                    @Override
                    public final void run() {
                        drawing.refresh(drawingObject);
                    }
                });
            }
        }
    }

    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        // get call context.
        ShowActivity aCon = (ShowActivity) getContext();
        SlideBitmapStorage holder = SlideBitmapStorage.getInstance();

        Dimension d = holder.slideSize;
        // A zoom of -1 means unset: the zoom is taken from the show state, and if that is also -1,
        // from the default in zoomSettings.
        if (zoom == -1) {
            zoom = ((ShowActivity) getContext()).getShowState().getZoom();

            if (zoom == -1) {
                // No zoom set yet, fall back to the default zoom.
                zoom = ((ShowActivity) getContext()).getShowState().zoomSettings.getDefaultZoom();
            }
        }

        // Example: a 720x540 slide size at zoom 1.5 measures 1080x810 after rounding.
        int dWidth = Math.round(d.width * zoom);
        int dHeight = Math.round(d.height * zoom);

        Dimension dim = holder.bitmapSize;
        int bWidth = dim.width;
        int bHeight = dim.height;
        // slideBounds covers the whole bitmap in bitmap pixels, and drawing scales it by
        // drawScale.
        slideBounds.set(0, 0, bWidth, bHeight);
        setMeasuredDimension(dWidth, dHeight);
        baseZoom = holder.scale;
        // Example: zoom 1.5 with a storage scale of 0.75 gives drawScale 2.0.
        drawScale = zoom / baseZoom;
    }

    public void setScale(float scale) {
        float nScale = scale;
        // Negative scales are clamped to 0, and an unchanged value returns without a relayout.
        nScale = Math.max(0f, nScale);
        if (nScale != zoom) {
            zoom = nScale;
            // requestLayout leads to onMeasure, which recomputes the measured size and drawScale
            // from the new zoom.
            requestLayout();
            // While text is being edited, the selectable text view and the selection controller
            // are updated to the new zoom so they stay aligned with the slide.
            if (((ShowActivity)getContext()).getShowState().isEditingText()) {
                SelectableRootView srv = ((ShowActivity)getContext()).getShowState().getSelectableRootView();
                if (srv != null) {
                    srv.setZoomFactor(nScale);
                    ((ShowActivity)getContext()).getShowState().getSelectionController().update();
                }
            }
        }
    }

    public final Slide getSlide() {
        Slide slide = null;

        // Index -1 or 9999 returns null, and so does a missing document.
        if (slideIndex == -1 || slideIndex == 9999) {
        } else {
            DocumentAccessor holder = documentHolder;
            int slideIndex = this.slideIndex;

            ShowDoc doc = holder.showDoc;
            if (doc != null) {
                // slideIndex is mapped through getSlidePosition before the slide is looked up.
                slide = holder.getSlide(holder.getSlidePosition(slideIndex));
            }
        }

        return slide;
    }

    //////////////////////////////////////////////////////////////
    // Comment
    //////////////////////////////////////////////////////////////
    private final boolean drawComments(Canvas canvas) {
        try {
            ShowActivity act = (ShowActivity) getContext();
            // Returns false when comments are hidden or drawing throws; otherwise it returns true,
            // even when there is no slide.
            if(act.isCommentVisible()) {
                CommentButtonRenderer cp = getCommentPainter();
                Slide slide = getSlide();
                float z = zoom;
                if(slide != null) {
                    List<ShowComment> commentList = slide.commentList;
                    RectF buttonBounds = new RectF();
                    for(int i=0, size=commentList.size(); i<size; i++) {
                        ShowComment comment = commentList.get(i);
                        // computeBounds refills the one shared RectF for each comment, so no
                        // rectangle is allocated per comment.
                        CommentBounds.computeBounds(comment, buttonBounds, z);
                        cp.drawButton(canvas, comment, buttonBounds);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Comment painter for drawing buttons and dialog */
    protected CommentButtonRenderer commentPainter;

    /** Retrieve CommentPainter instance */
    public final CommentButtonRenderer getCommentPainter() {
        // Created on first use and reused afterwards.
        if (commentPainter == null)
            commentPainter = new CommentButtonRenderer();
        return commentPainter;
    }

    public void setEditingText(boolean b) {
        // When editing stops, the current background is copied to savedBackground before the flag
        // changes.
        if (!b)
            savedBackground = background;

        editingText = b;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Losing focus releases the fallback picture, under releaseBeforePicture's rule.
        if (!gainFocus)
            releaseBeforePicture();

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected final void onTrackChanged(Tracker<?> v) {
        // Selecting a different tracker clears keepSelection before the superclass handles the
        // change.
        if (this.selectedTracker != v)
            ((ShowActivity)this.getContext()).getShowState().keepSelection = false;

        super.onTrackChanged(v);
    }

}
