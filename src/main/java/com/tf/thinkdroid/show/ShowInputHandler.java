/*
 * Abstract base for show input listeners, combining gesture callbacks with generic motion events.
 * It holds the activity, a read-only flag and the time of the last event. Its directional and key
 * hooks return false, meaning unhandled, until a subclass overrides them.
 */
package com.tf.thinkdroid.show;

import android.view.KeyEvent;
import android.view.View;

import com.tf.thinkdroid.common.view.GestureHandler;

public abstract class ShowInputHandler extends GestureHandler.DefaultGestureListener implements View.OnGenericMotionListener {
    ShowInputHandler(final ShowActivity showActivity, final boolean isReadOnly) {
        activity = showActivity;
        this.isReadOnly = isReadOnly;
    }

    // ------------------------------------------------------------------
    // VARIABLES

    public boolean active = false;

    /** Whether the slide fills the screen, when the scrollers hold still. */
    public boolean isFullScreen = false;

    protected final ShowActivity activity;
    protected final boolean isReadOnly;
    protected long lastEventTime;

    protected float startX = -1; 
    protected float startY = -1;
    
    // ------------------------------------------------------------------
    // PUBLIC METHODS
    
    public boolean onDirectionalInput(final int buttonid) {
        return false;
    }
    
    /**
     * Idle means at least 150 ms have passed since lastEventTime; while lastEventTime is still 0
     * this is true.
     */
    public final boolean isIdle() {
    	return System.currentTimeMillis() - lastEventTime >= 150;
    }
    
    public boolean onKeyInput(final KeyEvent event){
        return false;
    }
}
