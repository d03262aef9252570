/*
 * Items are drawn in two steps: draw(PageRenderer) moves and scales the renderer's canvas from
 * page units, then draw(Canvas) intersects the stored clip paths and replays the recorded picture.
 * Each step undoes its own canvas changes with restoreToCount. isClipped and getClipLevel answer
 * from the same clip array without drawing.
 */
package com.tf.thinkdroid.pdf.render;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;

/**
 * One display item of a rendered page: what the page's content drew, recorded in page units
 * (points, y down) with the clip paths in force, so that the page can be drawn again at any size
 * and its text and pictures found by position.
 */
public abstract class RenderItem implements PageAnnotation2 {
    public Rect2 bounds;
    /** The drawing, replayed by draw; null for items that only mark a place. */
    Picture picture;
    /** Clip paths in force when the item was drawn, outermost first. */
    Path[] clips;
    /** The object number of the annotation that drew the item, 0 for the page's content. */
    public int annotationId;

    protected RenderItem(Rect2 bounds) {
        this.bounds = bounds;
    }

    public final void setDrawing(Picture picture, Path[] clips) {
        this.picture = picture;
        this.clips = clips;
    }

    @Override
    public int getId() {
        return annotationId;
    }

    public int getClipLevel() {
        return clips != null ? clips.length : 0;
    }

    /** Whether a clip cuts into the item's bounds. */
    public boolean isClipped() {
        if (clips == null) {
            return false;
        }
        RectF r = new RectF();
        for (Path clip : clips) {
            clip.computeBounds(r, true);
            // A clip whose bounds lie inside the item's bounds on any side cuts the item; clips
            // that enclose the bounds do not.
            if (r.left > bounds.left || r.top > bounds.top || r.right < bounds.right || r.bottom < bounds.bottom) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void draw(PageRenderer renderer) {
        Canvas canvas = renderer.getCanvas();
        int saved = canvas.save();
        canvas.translate(renderer.renderOrigin.x, renderer.renderOrigin.y);
        // Translate comes before scale, so a page point p lands at origin + p * scale: at scale 2
        // and origin (10, 20), (100, 50) draws at (210, 120).
        canvas.scale(renderer.renderScale, renderer.renderScale);
        draw(canvas);
        canvas.restoreToCount(saved);
    }

    /** Draws the item onto a canvas in page units. */
    public void draw(Canvas canvas) {
        if (picture == null) {
            return;
        }
        int saved = canvas.save();
        if (clips != null) {
            for (Path clip : clips) {
                // Each clip intersects the ones before it, outermost first.
                canvas.clipPath(clip);
            }
        }
        canvas.drawPicture(picture);
        canvas.restoreToCount(saved);
    }
}
