/*
 * Supplies the hooks the base helper asks for: a sensor listener and a motion handler that
 * override nothing, and a fling listener. The fling listener turns rear-side flings into flings of
 * the active sheet view's viewport. The constructor casts the base activity to CalcViewerActivity,
 * so the fling handlers can reach the sheet view.
 */
package com.tf.thinkdroid.calc;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;

import com.tf.thinkdroid.common.helper.AddOnFunctionALCHelper;
import com.tf.thinkdroid.common.sensor.MotionHandler;
import com.tf.thinkdroid.common.sensor.RearGestureDetector;
import com.tf.thinkdroid.common.sensor.SensorEventListener;
import com.tf.thinkdroid.common.sensor.SensorServiceConnection;

import java.util.Timer;

public class CalcAddOnFunctionALCHelper extends AddOnFunctionALCHelper {

    private CalcViewerActivity mCalcViewerActivity = null;
    private Timer timer = null;

    public CalcAddOnFunctionALCHelper(Activity activity) {
        this(activity, null);
    }

    public CalcAddOnFunctionALCHelper(Activity activity, Handler handler) {
        super(activity, handler);
        // mActivity is set by the superclass constructor. Any activity other than a
        // CalcViewerActivity fails this cast with a ClassCastException.
        mCalcViewerActivity = (CalcViewerActivity)mActivity;
    }


    @Override
    protected SensorServiceConnection.Callback2[] createOnServiceChangeListeners() {
        // Returns a single listener with no overrides, so every sensor callback keeps the default
        // behaviour of SensorEventListener.
        return new SensorServiceConnection.Callback2[] { new SensorEventListener() { } };
    }


    @Override
    protected MotionHandler createMotionHandler() {
        return new MotionHandler() {  };
    }


    @Override
    protected RearGestureDetector.OnFlingListener createOnFlingListener() {
        // Up and down move only the vertical axis, and left and right only the horizontal. All
        // four pass the negated velocity, so the sign the detector gives picks the direction:
        // onFlingUp with 300 calls fling(this, 0, -300). Each returns true to mark the gesture
        // handled.
        return new RearGestureDetector.OnFlingListener(){
            @Override
            public boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocity) {
                mCalcViewerActivity.getSheetBookView().viewport.fling(this, 0, -velocity);
                return true;
            }

            @Override
            public boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocity) {
                mCalcViewerActivity.getSheetBookView().viewport.fling(this, -velocity, 0);
                return true;
            }

            @Override
            public boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocity) {
                mCalcViewerActivity.getSheetBookView().viewport.fling(this, -velocity, 0);
                return true;
            }

            @Override
            public boolean onFlingDown(MotionEvent e1, MotionEvent e2, float velocity) {
                mCalcViewerActivity.getSheetBookView().viewport.fling(this, 0, -velocity);
                return true;
            }
        };
    }
}
