/*
 * Gives toolbar buttons press feedback: on ACTION_DOWN an ImageButton is tinted with the toolbar
 * touch color, and on ACTION_UP or ACTION_CANCEL the tint is cleared. It keeps no state, so one
 * instance can serve many buttons.
 */
package com.tf.thinkdroid.show.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.tf.thinkdroid.show.common.R;

public final class ToolbarTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        Context context = v.getContext();
        switch (event.getAction()) {
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // A view that is not an ImageButton gets no tint on press and is given a transparent
            // background on release.
            if (v instanceof ImageButton)
                ((ImageButton) v).clearColorFilter();
            else
                v.setBackgroundColor(Color.TRANSPARENT);
            break;
            
        case MotionEvent.ACTION_DOWN:
            if (v instanceof ImageButton)
                ((ImageButton) v).setColorFilter(context.getResources().getColor(R.color.show_slide_show_toolbar_touch_color));
            break;
        }
        
        // Returning false lets the event continue to the view's own handling, so clicks and long
        // presses still fire.
        return false;
    }
}
