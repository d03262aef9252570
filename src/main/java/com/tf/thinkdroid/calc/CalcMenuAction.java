/*
 * Base for calc menu actions. The constructor registers the action as an enabled-state listener on
 * each non-null controller. Whenever a controller reports a change, updateEnabled disables this
 * action's menu item if any controller is disabled and enables it otherwise.
 */
package com.tf.thinkdroid.calc;

import android.view.MenuItem;

import com.tf.thinkdroid.calc.ctrl.ControllerBase;
import com.tf.thinkdroid.calc.ctrl.EnabledStateListener;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.app.TFActivity;

public abstract class CalcMenuAction extends Action implements EnabledStateListener {
    
    protected ControllerBase actions[];
    
    public CalcMenuAction(TFActivity tfActivity, int actionID, ControllerBase actions[]) {
        super(tfActivity, actionID);
        this.actions = actions;
        if (this.actions != null) {
            for (int i = 0; i < this.actions.length; i++) {
                if (this.actions[i] != null) {
                    // Null entries in the array are skipped here and in updateEnabled.
                    actions[i].addListener(this);
                }
            }
        }
    }
    public CalcMenuAction(TFActivity tfActivity, int actionID) {
        this(tfActivity, actionID, null);
    }
    
    public CalcViewerActivity getCalcActivity() {
        return (CalcViewerActivity) super.getActivity();
    }

    @Override
    public void onPrepareMenuItem(MenuItem item) {
        item.setEnabled(isEnabled());
    }

    @Override
    public final void updateEnabled() {
        if (this.actions != null) {
            for (int i = 0; i < this.actions.length; i++) {
                // The first disabled controller disables the item and returns at once. With a null
                // or empty array, or all controllers enabled, the item is enabled.
                if (this.actions[i] != null && !this.actions[i].isEnabled()) {
                    ((CalcViewerActivity) super.getActivity()).setMenuItemEnabled(
                                getActionID(), false);
                    return;
                }
            }
        }
        ((CalcViewerActivity) super.getActivity()).setMenuItemEnabled(getActionID(), true);     
    }

    @Override
    public boolean isEnabled() {        
        CalcViewerActivity activity = (CalcViewerActivity) super.getActivity();
        // onPrepareMenuItem relies on this check only: the item is enabled once the activity
        // exists and every sheet has loaded, whatever the controllers say.
        return activity != null && activity.allSheetsLoaded;
    }
}
