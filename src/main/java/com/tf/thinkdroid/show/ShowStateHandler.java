/*
 * Drives the show activity's loading lifecycle from integer state changes. Each event passes
 * through two switches in order. The first does the per-state work: slide bitmap sizing,
 * first-slide display, action bar setup, preloading and background tasks. The second handles load
 * errors, loading dialogs and action enablement, and decides showProgress. The last step sets the
 * action bar's progress indicator from that flag and the activity's orientation, and UI work goes
 * through postToUiThread. isProgressShown is the only state kept between events.
 */
package com.tf.thinkdroid.show;

import com.tf.common.drm.DRMException;
import com.tf.common.framework.documentloader.LoadResult;
import com.tf.show.doc.ShowDoc;
import com.tf.thinkdroid.common.text.FontNameUpdater;
import com.tf.thinkdroid.common.widget.ActionMenu;
import com.tf.thinkdroid.common.widget.IActionbarManager;
import com.tf.thinkdroid.show.event.StateChangeEvent;
import com.tf.thinkdroid.show.event.StateChangeListener;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Set;

/**
 * State handler class.
 * 
 */
final class ShowStateHandler implements StateChangeListener<Integer> {

    /**
     * Set after the first state-4 event, so that branch shows the action bar items only once per
     * handler.
     */
    private boolean isProgressShown = false;

    final ShowActivity activity;

    ShowStateHandler(final ShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStateChanged(final StateChangeEvent<Integer> event) {
        int newState = event.newState;
        int oldState = event.oldState;

        // Starts true and most cases clear it. It stays true only for state 1 without the
        // "newfile" intent extra and for state 10; states 2, 3 and 4 fall to the second switch's
        // default and hide the indicator.
        boolean showProgress = true;

        switch (newState) {
            case 2: {
                SlideBitmapStorage storage = SlideBitmapStorage.getInstance();
                // The size is computed from the slide size at scale 1.0 only while hasBitmapSize
                // is false; this branch does not set that flag itself.
                if (!storage.hasBitmapSize) {
                    storage.slideSize = storage.activity.getDocumentState().getSession().accessor.getSlideSize(1.0F);
                    int width = storage.slideSize.width;
                    int height = storage.slideSize.height;
                    float bitmapLength;
                    float slideLength;
                    // Both branches take bitmapSize.width as the target length and the longer
                    // slide side as the source, so the longer side is fitted to that width. For
                    // example, a 1000x750 slide with bitmap width 500 gives scale 0.5 and
                    // bitmapSize 500x375, and a 750x1000 slide gives 0.5 and 375x500.
                    if (height < width) {
                        bitmapLength = storage.bitmapSize.width;
                        slideLength = width;
                    }
                    else {
                        bitmapLength = storage.bitmapSize.width;
                        slideLength = height;
                    }
                    storage.scale = bitmapLength / slideLength;
                    storage.bitmapSize.setSize(Math.round(width * storage.scale), Math.round(height * storage.scale));
                }
                // The prefill thread starts after the size is settled, and onSlideSizePrepared is
                // called without waiting for it.
                storage.new BitmapPrefillThread().start();
                activity.onSlideSizePrepared();
                break;
            }

            case 3: {
                if (activity.hasPendingTask()) {
                    new ThumbnailCacheThread(activity, activity).start();
                }

                final int slideCount = activity.getDocumentState().getSession().accessor.getSlideCount();
                // Auto-save is flagged as registered only for a document with no slides.
                activity.autoSaveRegistered = slideCount == 0;

                // Any exception while showing the first slide, setting the DRM flag or showing the
                // bottom view is printed and swallowed, so the layout request below is still
                // posted.
                try {
                    if (slideCount > 0) {
                        activity.getSlideViewCache().loadFirstSlide();
                    }
                    else {
                        activity.getFlowSlideView().showEmptySlide();
                    }

                    activity.setDrmFlag(true);

                    activity.showBottomView(0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                activity.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.log(" STATE_DOCUMENT_READY : call FlowSlideView requestLayout ");
                        activity.getFlowSlideView().requestLayout();
                    }
                });
                break;
            }

            case 4:
                if (!isProgressShown) {
                    activity.postToUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                activity.onContextMenuClosed();
                                activity.getActionbarManager().showActionbarItems();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    
                    isProgressShown = true;
                }
                break;

            case 5: {
                activity.getSlideViewCache().preloadAdjacent(0, true, 4);  

                IActionbarManager actionbarManager = activity.getActionbarManager();
                if(actionbarManager != null && !actionbarManager.isShowActionbarItems()){
                    actionbarManager.showActionbarItems();
                }
                
                activity.onAfterRelease();

                activity.invalidateOptionsMenu();

                // The font list is built only once, while pendingFiles is null. It holds every
                // font name from FontNameUpdater followed by the first three default font names,
                // so getDefaultFontNames must return at least three entries.
                if (activity.pendingFiles == null) {
                    activity.pendingFiles = new ArrayList<String>();

                    Set<String> fontNames = FontNameUpdater.getFontNames(activity);    
                    activity.pendingFiles.addAll(fontNames);

                    String[] defaultFontName = FontNameUpdater.getDefaultFontNames();
                    for(int i = 0; i < 3; ++i) {
                        String name = defaultFontName[i];
                        activity.pendingFiles.add(name);
                    }
                }
                
                // A new find/replace setup thread is started at minimum priority on every state-5
                // event, not just the first.
                Thread thread = new Thread(new FindReplaceSetupTask(activity));
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
                
                break;
            }

            default:
                break;
        }
        
        switch(newState) {
            case -2:
                hideLoading();
                showProgress = false;
                break;

            case -1: {
                hideLoading();

                // The error comes from the session loader. OutOfMemoryError and DRMException get
                // their own messages and break here, and any other throwable becomes a failed
                // LoadResult.
                Throwable throwable = activity.documentState.getSession().loader.error;

                if (throwable instanceof OutOfMemoryError) {
                    activity.showToast(activity.getString(R.string.msg_not_enough_memory), false);
                    showProgress = false;
                    break;
                }
                if (throwable instanceof DRMException) {
                    activity.showError(activity.getString(R.string.show_title_app),
                              throwable.getMessage(),
                              throwable,
                              activity);
                    showProgress = false;
                    break;
                }

                // FileNotFoundException maps to error type 1007, and every other throwable maps to
                // 1006.
                int errorType = throwable instanceof FileNotFoundException ? 1007 : 1006;

                ShowDoc showDoc = activity.documentState.getSession().accessor.showDoc;
                int documentType = ShowActivity.formatIdFor(activity.documentState.getFilePath());
                LoadResult loadResult = new LoadResult(false, showDoc, documentType, errorType, throwable);

                activity.showLoadErrorMessage(loadResult);
                showProgress = false;
                break;
            }

            case 1:
                if (activity.getIntent().getBooleanExtra("newfile", false)) {
                    showProgress = false;
                }
                break;

            case 5: {
                hideLoading();

                // The temp file is cleaned up unless the previous state was 6. Any failure there
                // is ignored, so the rest of this branch still runs.
                if(oldState != 6) {
                    try {
                        activity.activityDelegate.cleanupTempFile(activity.documentState
                                        .getSession().accessor.showDoc);
                    } catch (Throwable t) {
                        // ignored
                    }
                }

                int slideCount = activity.documentState.getSession().accessor.showDoc.getSlideCount();
                // Here showProgress doubles as a has-slides flag: with 3 slides the slideshow and
                // send actions stay enabled, and with 0 both are disabled. It is then reset to
                // false so the indicator is hidden.
                if (slideCount <= 0) {
                    showProgress = false;
                }

                ActionMenu menu = activity.getActionMenu();

                menu.setEnabled(R.id.show_action_slideshow, showProgress);
                menu.setEnabled(R.id.show_action_send, showProgress);

                showProgress = false;
                break;
            }

            case 10:
                activity.postToUiThread(new ShowStateHandlerTask(this));
                break;

            default:
                showProgress = false;
                break;
        }
        
        // Runs after both switches for every state, including the error cases, since their breaks
        // leave only the switch.
        activity.getActionbarManager().setProgressIndicatorVisibility(showProgress, activity.orientation);
    }
    
    /**
     * Dismisses the print dialog on the UI thread; states -2, -1 and 5 use it.
     */
    private void hideLoading() {
        activity.postToUiThread(new Runnable() {
            public void run() {
                activity.dismissPrintDialog();
            }
        });
    }
}
