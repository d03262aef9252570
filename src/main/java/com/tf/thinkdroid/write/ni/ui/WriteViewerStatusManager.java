package com.tf.thinkdroid.write.ni.ui;

import com.tf.thinkdroid.common.widget.IActionbarManager;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

/**
 * The viewer's status manager: after a command, a selection change or the load, the action bar's
 * items are prepared again (the UI manager's onPrepareOptionsMenu enables them by the document's
 * state).
 */
public class WriteViewerStatusManager implements IWriteStatusManager {
    private final AbstractWriteActivity activity;

    public WriteViewerStatusManager(AbstractWriteActivity activity, WriteInterface writeInterface) {
        this.activity = activity;
    }

    @Override
    public void updateDefaultUI() {
        IActionbarManager actionbarManager = activity.getActionbarManager();
        if (actionbarManager != null) {
            actionbarManager.invalidate();
        }
    }

    @Override
    public void updateUIStatus(int actionId) {
        updateUIStatus(actionId, false);
    }

    @Override
    public void updateUIStatus(int actionId, boolean force) {
        updateDefaultUI();
    }
}
