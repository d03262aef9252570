package com.tf.thinkdroid.show.tracker;

import android.graphics.Rect;
import android.graphics.RectF;

import com.tf.drawing.IShape;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.Slide;
import com.tf.show.util.ShowUtils2;
import com.tf.thinkdroid.common.widget.track.MultiTracker;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.common.view.flow.FlowSlideView;
import com.tf.thinkdroid.show.ShapeBoundsHelper;

import java.awt.Dimension;

/**
 * The object which tracks the shape on the FlowSlideView.
 */
public final class FlowSlideTracker implements MultiTracker.Adapter {
    // the view whose shapes are tracked.
    protected FlowSlideView slideView;

    /**
     * The constructor.
     * 
     * @param slideView the view whose shapes are tracked
     */
    public FlowSlideTracker(FlowSlideView slideView) {
        this.slideView = slideView;
    }

    /**
     * Returns the rectangle bound of trackable object.
     * 
     * @param object the object
     * @return the rectangle bound
     */
    @Override
    public final RectF getBounds(Object object) {
        IShape objectNode = (IShape) object;
        RectF r = new RectF();
        // The scale maps the slide width at factor 1.0 onto the view width; e.g. a 540 px wide
        // view and a 720 wide slide give 0.75.
        Dimension slideSize = ((ShowActivity) this.slideView.getContext()).getDocumentState().getSession().accessor
                .getSlideSize(1.0f);
        ShapeBoundsHelper.fillBounds(objectNode, r, (float) this.slideView.getWidth() / (float) slideSize.width);
        // The filled bounds are relative to the shape's own slide, so they are shifted by where
        // that slide sits in the flow view.
        Slide slide = ShowUtils2.getOwnerSlide(objectNode);
        int idx = ((ShowDoc) slide.showDoc).getSlides().indexOf(slide);
        Rect ir = new Rect();
        this.slideView.getSlideBounds(idx, ir);
        r.left += ir.left;
        r.right += ir.left;
        // Only the vertical edges subtract scrollOffset, so the result is in scrolled view
        // coordinates; the horizontal edges get no scroll term.
        r.top += ir.top - this.slideView.scrollOffset;
        r.bottom += ir.top - this.slideView.scrollOffset;
        return r;
    }

    /**
     * Returns the angle of trackable object.
     * 
     * @param object the object
     * @return the angle
     */
    @Override
    public final float getRotation(Object object) {
        IShape objectNode = (IShape) object;
        // A horizontal flip negates the angle; a vertical flip adds 180 and then negates. E.g. 30
        // degrees with both flips gives -30, then 150, then -150.
        float degree = (float) objectNode.getRotation();
        if (objectNode.isFlipH()) {
            degree = -degree;
        }
        if (objectNode.isFlipV()) {
            degree += 180;
            degree = -degree;
        }
        return degree;
    }

    /**
     * Returns true if specified object is selectable.
     */
    @Override
    public final boolean isSelectable(Object object) {
        // Always false, and hitTest always returns null, so this adapter only supplies bounds and
        // rotation.
        return false;
    }

    /**
     * Tests whether trackable object exists at the specified position.
     * 
     * @param x the pixel x coordinate of screen
     * @param y the pixel y coordinate of screen
     * @return the object
     */
    @Override
    public final Object hitTest(float x, float y) {
        return null;
    }

    /**
     * Handles the drag event.
     * 
     * @param dx the horizontal distance moved in pixels
     * @param dy the vertical distance moved in pixels
     */
    @Override
    public final void drag(Object object, float dx, float dy) {
    }
}
