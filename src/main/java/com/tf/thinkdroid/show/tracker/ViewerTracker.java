/*
 * Tracks the selected shape in the viewer and draws its selection frame, turned with the shape and
 * widened to at least twice the selection radius on each axis. Selection requests go through
 * select, which accepts them only once the document accessor reports the current slide ready.
 * Drawing picks the text-selection or object-selection style from the activity's ShowViewState.
 */
package com.tf.thinkdroid.show.tracker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.tf.drawing.IShape;
import com.tf.thinkdroid.common.util.SelectionHighlight;
import com.tf.thinkdroid.common.widget.track.MultiTracker;
import com.tf.thinkdroid.show.ShowViewerActivity;
import com.tf.thinkdroid.show.ShowViewState;
import com.tf.thinkdroid.show.doc.DocumentAccessor;

/**
 * The object which displays the selected object.
 */

public final class ViewerTracker extends MultiTracker {

    // the activity which track the rectangle.
    protected Context context;

    /**
     * The constructor.
     * 
     * @param context the viewer activity
     */
    public ViewerTracker(Context context, MultiTracker.Adapter callback) {
        // The context is expected to be a ShowViewerActivity, because select casts it without a
        // check.
        super(context, callback);
        this.context = context;
    }

    @Override
    public final void select(Object object) {
        // A null object is passed on as it is. The request is dropped when the accessor is null or
        // the current slide is not ready, leaving the earlier selection in place.
        IShape objectNode = (IShape) object;
        ShowViewerActivity viewerActivity = (ShowViewerActivity) this.context;
        DocumentAccessor da = viewerActivity.getDocumentState().getSession().accessor;
        int state = viewerActivity.getDocumentState().currentIndex;
        if (da != null && da.isSlideReady(state)) {
            super.select(objectNode);
        }
    }

    /**
     * Draw a rectangle
     */
    @Override
    public final void draw(Canvas c) {
        IShape trackedObj = (IShape) this.trackedObject;
        if (trackedObj != null) {
            float sr = this.selectionRadius;

            RectF r = this.trackBounds;
            float left = r.left;
            float top = r.top;
            float right = r.right;
            float bottom = r.bottom;

            // Expand the rectangle to the minimum size if it is too small.
            float tmpX = (right - left) - 2 * sr;
            // Frames narrower than 2*sr are widened equally on both sides to exactly 2*sr; the
            // height is handled the same way below.
            if (tmpX < 0) {
                float halfX = 0.5f * tmpX;
                left += halfX;
                right -= halfX;
            }
            float tmpY = (bottom - top) - 2 * sr;
            if (tmpY < 0) {
                float halfY = 0.5f * tmpY;
                top += halfY;
                bottom -= halfY;
            }

            float width = right - left;
            float height = bottom - top;
            float centerX = left + 0.5f * width;
            float centerY = top + 0.5f * height;

            // The save and restore pair keeps the rotation about the frame center from affecting
            // later drawing on the canvas.
            c.save();
            c.rotate(this.rotation, centerX, centerY);

            ShowViewerActivity viewerActivity = (ShowViewerActivity) this.context;
            boolean playMode = false;
            // With a null context, playMode stays false and the object-selection frame is drawn.
            if (viewerActivity != null) {
                ShowViewState docState = viewerActivity.getShowState();
                playMode = docState.hasTextSelection() || docState.textEditing;
            }

            if (playMode) {
                SelectionHighlight.drawTextSelection(c, (int) left, (int) top, (int) right, (int) bottom);
            } else {
                SelectionHighlight.drawObjectSelection(c, (int) left, (int) top, (int) right, (int) bottom);
            }
            c.restore();
        }
    }

}
