package com.tf.thinkdroid.write.ni.action;

import android.app.Activity;

import com.tf.thinkdroid.common.spopup.ActionPerformer;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

/**
 * Runs a popup's command through the viewer's action manager (ids 9999xxx), with its extras as
 * the command's data.
 */
public class WriteActionPerformer implements ActionPerformer {
    @Override
    public void performAction(Activity activity, int actionID) {
        if (activity instanceof AbstractWriteActivity) {
            ((AbstractWriteActivity) activity).performAction(actionID, null);
        }
    }

    @Override
    public void performActionWithExtras(Activity activity, Object extras, int actionID) {
        if (activity instanceof AbstractWriteActivity) {
            ((AbstractWriteActivity) activity).performAction(actionID, extras);
        }
    }
}
