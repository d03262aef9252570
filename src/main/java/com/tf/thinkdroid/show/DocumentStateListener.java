/*
 * Switches the activity's displayed slide on the UI thread whenever an integer state change
 * arrives. The work is posted rather than run inline, and it does nothing until the document
 * session has a loader. In full-screen mode it first makes sure the target slide's picture is
 * loaded. It then calls changeSlide with the event's old and new states, transition and direction,
 * and outside full screen it also shows the slide number.
 */
package com.tf.thinkdroid.show;

import com.tf.thinkdroid.show.event.StateChangeEvent;
import com.tf.thinkdroid.show.event.StateChangeListener;
import com.tf.thinkdroid.show.view.SlideViewManager;

final class DocumentStateListener implements StateChangeListener<Integer> {
    private final ShowActivity activity;

    DocumentStateListener(ShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStateChanged(final StateChangeEvent<Integer> event) {
        activity.postToUiThread(new Runnable() {
            @Override
            public final void run() {
                int newState = event.newState;

                // Both checks are needed because the session is dereferenced to reach the loader.
                if (activity.getDocumentState() == null || activity.getDocumentState()
                        .getSession().loader == null) {
                    return;
                }

                boolean isFullScreen = activity.getShowState().isFullScreen();

                if (isFullScreen) {
                    // the slide is not rendered yet. render and notify it
                    SlideViewManager manager = activity.getSlideViewCache();
                    int index = manager.getSlideIndex(newState);
                    if (!manager.hasPicture(index)) {
                        manager.loadPicture(index, false);
                    }
                }

                int oldState = event.oldState;
                activity.changeSlide(oldState, newState, event.transition,
                        event.horizontalDirection);
                if (!isFullScreen) {
                    // Show slide number
                    activity.showSlideNumber(newState);
                }
            }
        });
    }
}
