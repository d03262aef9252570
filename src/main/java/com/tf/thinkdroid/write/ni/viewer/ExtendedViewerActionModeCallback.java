/*
 * Runs the viewer's text-selection action mode: creating it inflates the viewer's action menu and
 * registers that menu with the activity, the copy item copies through the activity and then ends
 * the mode, and destroying it unregisters the menu and puts the activity back into its default
 * viewer mode.
 */
package com.tf.thinkdroid.write.ni.viewer;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.tf.thinkdroid.write.ni.R;

/**
 * The action mode of a text selection in the viewer: its menu offers copy, which puts the
 * selection's text on the clipboard; ending the mode ends the selection mode.
 */
public class ExtendedViewerActionModeCallback implements ActionMode.Callback {
    private final AbstractWriteActivity activity;

    public ExtendedViewerActionModeCallback(AbstractWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.write_viewer_actionmode, menu);
        activity.setActiveActionMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu did not change.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.write_actionmode_copy) {
            // The copy runs before finish(), because finishing leads to onDestroyActionMode, which
            // resets the activity's action mode to the viewer default.
            activity.onReadyInternalClip(activity.getActionMode(), 0);
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        activity.setActiveActionMenu(null);
        activity.setActionMode(AbstractWriteActivity.ACTION_MODE_VIEWER_DEFAULT);
    }
}
