/*
 * Opens the about screen from the calc menu, titled with the calc app name.
 */
package com.tf.thinkdroid.calc.action;

import android.content.Intent;

import com.tf.thinkdroid.calc.CalcMenuAction;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.app.TFActivity;
import com.tf.thinkdroid.common.util.IntentUtils;

public final class AboutAction extends CalcMenuAction
{
    public AboutAction(TFActivity activity, int actionId)
    {
        super(activity, actionId);
    }
    
	@Override
	protected final void doIt(Action.ActionArgs args) {
        CalcViewerActivity activity = getCalcActivity();
        
        Intent intent = IntentUtils.createAboutIntent(activity);
        // The extra holds the string resource ID, not the text itself.
        intent.putExtra("title", R.string.tfcalc);
        IntentUtils.startActivity(activity, intent);
    }
}
