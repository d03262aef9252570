/*
 * Feeds each touch event to a scale detector and a gesture detector, and routes both kinds of
 * callback to one GestureListener, so a view needs only one object for taps, flings, scrolls and
 * pinch scaling. The inner forwarder passes the scale callbacks on to the same listener that the
 * gesture detector calls directly.
 */
package com.tf.thinkdroid.common.view;

import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Delegates gesture and scale events to a listener.
 *
 */
public final class GestureHandler {

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    final GestureListener listener;

    public GestureHandler(Context context, GestureListener listener) {
        // A null listener is rejected here rather than being handed to both detectors.
        if (listener == null) {
            throw new NullPointerException();
        }
        this.listener = listener;
        gestureDetector = new GestureDetector(context, listener);
        scaleDetector = new ScaleGestureDetector(context, new ScaleForwarder());
        // setQuickScaleEnabled exists only from API level 19, so older platforms skip it. Turning
        // it off stops a double-tap-and-drag from starting a scale.
        if (Build.VERSION.SDK_INT >= 19) {
            scaleDetector.setQuickScaleEnabled(false);
        }
    }

    public void setLongpressEnabled(boolean enabled) {
        gestureDetector.setIsLongpressEnabled(enabled);
    }

    public boolean handleTouchEvent(MotionEvent ev) {
        // The && short-circuits: the gesture detector sees the event only when the scale detector
        // returns true, and the result is true only when both return true.
        return scaleDetector.onTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }

    final class ScaleForwarder implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return listener.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return listener.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            listener.onScaleEnd(detector);
        }
    }

    public interface GestureListener extends GestureDetector.OnGestureListener {
        boolean onScale(ScaleGestureDetector detector);

        boolean onScaleBegin(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);
    }

    public static class DefaultGestureListener extends GestureDetector.SimpleOnGestureListener implements GestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
