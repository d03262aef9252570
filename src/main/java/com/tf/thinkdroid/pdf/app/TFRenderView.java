/*
 * Moves a view found by id in this view's parent so its bottom margin matches the bottom system
 * inset, then lets the base class apply the insets.
 */
package com.tf.thinkdroid.pdf.app;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.tf.base.DebugFlags;

/**
 * Render view that keeps a sibling view above the bottom system inset.
 */
public class TFRenderView extends RenderView {

    public TFRenderView(Context context, AttributeSet attrset) {
        super(context, attrset);
    }

    /**
     * The parent must contain that view with RelativeLayout.LayoutParams, or the cast fails; the
     * margin is set before super consumes the insets.
     */
    @Override
    protected boolean fitSystemWindows(Rect rect) {
        if(DebugFlags.isEnabled()) {
            Log.d("TFRenderView", "fitSystemWindows(" + rect + ")");
        }
        ((RelativeLayout.LayoutParams)((View)getParent()).findViewById(2131493434).getLayoutParams()).bottomMargin = rect.bottom;
        return super.fitSystemWindows(rect);
    }
}
