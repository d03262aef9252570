/*
 * Reacts to size changes of the show scroll view. It does work only when the page manager reports
 * a pending layout, and then it posts the layout update and a preview slide view refresh to the UI
 * thread.
 */
package com.tf.thinkdroid.show.view;

import com.tf.thinkdroid.show.ShowViewerActivity;
import com.tf.thinkdroid.show.widget.ShowScrollView;

public final class ScrollSizeListener implements ShowScrollView.OnSizeChangeListener {

    final ShowViewerActivity activity;
    
    public ScrollSizeListener(ShowViewerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onSizeChanged() {
        if (activity.getPageManager().isLayoutPending()) {
            activity.postToUiThread(new Runnable() {
                @Override
                public final void run() {
                    // The page layout is updated before the preview view is asked to lay out and
                    // redraw, so the preview works from the new layout.
                    activity.getPageManager().updateLayout();
                    activity.getPreviewSlideView().requestLayout();
                    activity.getPreviewSlideView().invalidate();
                }
            });
        }
    }
    
}
