/*
 * Supplies the show activity's sensor hooks to AddOnFunctionALCHelper through its factory methods:
 * one sensor event listener, a motion handler and a rear fling listener. The sensor listener and
 * motion handler add no overrides, so they keep their default behaviour. Flings from the rear
 * gesture detector go to the activity's notepad manager as directional input codes. Each fling
 * method returns whatever that call returns.
 */
package com.tf.thinkdroid.show;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;

import com.tf.thinkdroid.common.helper.AddOnFunctionALCHelper;
import com.tf.thinkdroid.common.sensor.MotionHandler;
import com.tf.thinkdroid.common.sensor.RearGestureDetector;
import com.tf.thinkdroid.common.sensor.SensorEventListener;
import com.tf.thinkdroid.common.sensor.SensorServiceConnection;

/**
 * AddOnFunctionALCHelper subclass for the show activity.
 */
public class ShowAddOnFunctionALCHelper extends AddOnFunctionALCHelper {
    private static final int SCROLL_IDLE_TIME = 100;
    private static final int SCROLL_DISTANCE = 15;
    private boolean bPreviousSlide;
    private boolean bNextSlide;
    /**
     * Set only when the constructor receives a ShowActivity; otherwise it stays null. The fling
     * listener reads it on every fling.
     */
    private ShowActivity mShowActivity = null;

    public ShowAddOnFunctionALCHelper(Activity activity, Handler handler) {
        super(activity, handler);
        
        if(activity instanceof ShowActivity){
            mShowActivity = (ShowActivity)activity;
        }
    }
    
    public ShowAddOnFunctionALCHelper(Activity activity) {
        // Delegates with a null handler, so the base class is given no Handler.
        this(activity, null);
    }

    @Override
    protected SensorServiceConnection.Callback2[] createOnServiceChangeListeners() {
        return new SensorServiceConnection.Callback2[] {
                new SensorEventListener() {
                }
        };
    }
    
    @Override
    protected MotionHandler createMotionHandler() {
        return new MotionHandler() {
            
        };
    }
    
    // Passes rear-sensor flings on as directional input
    @Override
    protected RearGestureDetector.OnFlingListener createOnFlingListener() {
        // Codes map as up 1, down 2, left 3, right 4. Right and left are not declared in code
        // order, so swapping bodies here changes which direction the notepad manager sees.
        return new RearGestureDetector.OnFlingListener() {
            @Override
            public final boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocity) {
                return mShowActivity.getNotepadManager().onDirectionalInput(1);
            }
            
            @Override
            public final boolean onFlingDown(MotionEvent e1, MotionEvent e2, float velocity) {
                return mShowActivity.getNotepadManager().onDirectionalInput(2);
            }
            
            @Override
            public final boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocity) {
                return mShowActivity.getNotepadManager().onDirectionalInput(4);
            }
            
            @Override
            public final boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocity) {
                return mShowActivity.getNotepadManager().onDirectionalInput(3);
            }
        };
    }
}
