/*
 * Opens the calc preferences screen for a result, passing it two flags read from the current
 * viewer activity: whether backup may be enabled and whether the viewer is in SDK mode.
 */
package com.tf.thinkdroid.calc.action;

import android.content.Intent;

import com.tf.thinkdroid.calc.CalcMenuAction;
import com.tf.thinkdroid.calc.CalcPreferences;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.app.TFActivity;
import com.tf.thinkdroid.common.util.IntentUtils;

public final class OpenPreferencesAction extends CalcMenuAction
{
    public OpenPreferencesAction(final TFActivity activity, final int nameId) {
        super(activity, nameId);
    }

    /**
     * The param argument is never read, so any args, including null, open the same screen.
     */
    @Override
    protected final void doIt(Action.ActionArgs param) {
        CalcViewerActivity activity = getCalcActivity();
        Intent intent = new Intent(activity, CalcPreferences.class);
        // Backup is offered only when the document is not locked.
        intent.putExtra("BackupEnable", !activity.isLocked());
        intent.putExtra("SDKMode", activity.isSDKMode());
        // The result returns under the calc_act_update_preferences request code.
        IntentUtils.startActivityForResult(getCalcActivity(), intent, R.id.calc_act_update_preferences);
    }
}
