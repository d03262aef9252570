package com.tf.thinkdroid.show;

import android.graphics.Rect;
import android.graphics.RectF;

import com.tf.thinkdroid.common.app.ActivityReleaser;
import com.tf.thinkdroid.show.widget.SlideView;

import java.awt.geom.Rectangle2D;

/**
 * Utilities.
 * 
 */
public final class ShowUtils {

    /**
     * Shared monitor for bitmap creation and recycling in ShowAndroidMemoryManager.
     */
    public static final Object LOCK = new Object();

    public static enum TYPE_CLIPBOARD {
        EXTERNAL, // system clipboard
        INTERNAL; // private clipboard
    }

    /**
     * Mutable global setting that defaults to the system clipboard.
     */
    public static TYPE_CLIPBOARD clipboardType = TYPE_CLIPBOARD.EXTERNAL;

    /**
     * There are 1440 twips per inch. At 160 pixels per inch one twip is about 0.111 px, and 1440
     * twips convert to 160 px.
     */
    private static final float pixelsPerTwip = ActivityReleaser.dpi / 1440f;
    private static final float twipsPerPixel = 1 / pixelsPerTwip;

    /**
     * Converts the given twips into pixels.
     * 
     * @param value the given twips
     * @return the converted pixel value of the given twips
     */
    public static final float twipsToPixels(final float value) {
        return value * pixelsPerTwip;
    }

    public static final float pixelsToTwips(final float value) {
        return value * twipsPerPixel;
    }

    /**
     * Creates the Key which identifies the String object newly created with the given two values.
     * 
     * @param thumbnailScaling the scale value for thumbnail
     * @param index the index of slide
     * @return the key which identifies the String object newly created with the given two  values.
     */
    public static int createKey(final int thumbnailScaling, final int index) {
        // The separator keeps pairs apart, as in "1:23" and "12:3". Distinct strings can still
        // produce the same hash.
        final String key = String.valueOf(thumbnailScaling + ":" + index);
        return key.hashCode();
    }

    /**
     * Adjust rect value for actionbar size..
     * @param activity
     * @param dispRect
     */
    public static void adjustRectForActionBar(final ShowActivity activity, final Rect dispRect) {
        // In full screen the rect is left untouched.
        if(activity.fullScreener.isFullScreen(activity)){
            
        }else{
            if (activity.getActionBar().isShowing()) {
                dispRect.top = activity.getActionBar().getHeight();
            }
        }
    }
    
    /**
     * Computes v(isible)rect using the information of xShape and the zoom of the slide view. 
     */
    public static void computeVisibleRect(final SlideView slideView, final RectF bounds, final RectF xShape, final Rectangle2D vRect) {
        final float zoom = slideView.zoom;
        // Origin moves only for a negative shape offset, scaled by zoom: left -10 at zoom 2 shifts
        // it by 20.
        float left = bounds.left, top = bounds.top;
        // in case, a shape is oversize the left or top of the canvas
        if(xShape.left < 0) {
            left += xShape.left * zoom;                
        }
        if(xShape.top < 0) {
            top += xShape.top * zoom;
        }
        float right = left + xShape.width() * zoom;
        float bottom = top + xShape.height() * zoom;
        
        // the rect reaches at least to the right and bottom of the canvas
        if(!(right > bounds.right)){
            right = bounds.right;
        }
        if(!(bottom > bounds.bottom)){
            bottom = bounds.bottom;
        }
        
        vRect.setRect(left, top, right - left, bottom - top);
    }
    
}
