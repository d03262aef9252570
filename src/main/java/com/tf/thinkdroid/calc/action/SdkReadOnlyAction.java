/*
 * Leaves full-screen mode when the viewer runs in SDK mode and its action controller is in
 * read-only mode; otherwise it does nothing.
 */
package com.tf.thinkdroid.calc.action;

import com.tf.thinkdroid.calc.CalcMenuAction;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.app.TFActivity;

public final class SdkReadOnlyAction extends CalcMenuAction
{
    public SdkReadOnlyAction(TFActivity activity, int actionId)
    {
        super(activity, actionId);
    }
    
	@Override
	protected final void doIt(Action.ActionArgs args) {
        getCalcActivity().getSurfaceBookView();
        if (getCalcActivity().isSDKMode() && getCalcActivity().getActionController().isReadOnlyMode())
        {
        	getCalcActivity().fullScreener.exit();
        }
    }
}
