/*
 * Converts rear-panel fling gestures into messages on the handler held by AddOnFunctionALCHelper.
 * Each direction sends a fixed message code with no arguments and reports the fling as handled.
 * The motion handler supplied to the base class is an anonymous MotionHandler that overrides
 * nothing.
 */
package com.tf.thinkdroid.pdf.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.tf.thinkdroid.common.helper.AddOnFunctionALCHelper;
import com.tf.thinkdroid.common.sensor.MotionHandler;
import com.tf.thinkdroid.common.sensor.RearGestureDetector;

public class PdfAddOnFunctionALCHelper extends AddOnFunctionALCHelper {

    private UnifiedRenderScreen mUnifiedRenderScreen = null;

    public PdfAddOnFunctionALCHelper(Activity activity) {
        this(activity, null);
    }

    /**
     * mActivity must hold a UnifiedRenderScreen, or the cast throws ClassCastException during
     * construction.
     */
    public PdfAddOnFunctionALCHelper(Activity activity, Handler handler) {
        super(activity, handler);
        mUnifiedRenderScreen = (UnifiedRenderScreen)mActivity;
    }

    @Override
    protected MotionHandler createMotionHandler() {
        MotionHandler motionHandler = new MotionHandler() {
        };
        return motionHandler;
    }

    @Override
    protected RearGestureDetector.OnFlingListener createOnFlingListener() {
        // The codes are right 1, left 2, down 3 and up 4; the receiving handler interprets them.
        RearGestureDetector.OnFlingListener onFlingListener = new RearGestureDetector.OnFlingListener() {
            @Override
            public boolean onFlingDown(MotionEvent e1, MotionEvent e2, float velocityX) {
                Message msg = mHandler.obtainMessage(3);
                mHandler.sendMessage(msg);
                return true;
            }

            @Override
            public boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocityX) {
                Message msg = mHandler.obtainMessage(2);
                mHandler.sendMessage(msg);
                return true;
            }

            @Override
            public boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocityX) {
                Message msg = mHandler.obtainMessage(1);
                mHandler.sendMessage(msg);
                return true;
            }

            @Override
            public boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocityX) {
                Message msg = mHandler.obtainMessage(4);
                mHandler.sendMessage(msg);
                return true;
            }
        };
        return onFlingListener;
    }
}
