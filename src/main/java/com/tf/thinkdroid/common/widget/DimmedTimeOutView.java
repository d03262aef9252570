/*
 * A view that other code dims away after a while without use. It does no timing itself:
 * keepVisible and hide only switch between VISIBLE and GONE, and GONE also frees the space the
 * view took in its layout.
 */
package com.tf.thinkdroid.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A control that the screen dims away after a while without use: {@link #keepVisible()} while it
 * is used, {@link #hide()} when the time is out.
 */
public class DimmedTimeOutView extends FrameLayout {
    public DimmedTimeOutView(Context context) {
        super(context);
    }

    public DimmedTimeOutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void keepVisible() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
