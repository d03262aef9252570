/*
 * Runs an activity's registered action by ID for the popup. A plain request triggers the action's
 * click handler, and a request with extras wraps them as the selected value in an ActionArgs
 * passed to the action. Activities that are not ActionFrameWorkActivity, and IDs with no action,
 * are ignored.
 */
package com.tf.thinkdroid.spopup;

import android.app.Activity;

import com.tf.thinkdroid.common.app.ActionFrameWorkActivity;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.spopup.ActionPerformer;

public final class SpopupActionHandler implements ActionPerformer
{
  public SpopupActionHandler() {}

  @Override
  public final void performAction(Activity activity, int actionID)
  {
    if ((activity instanceof ActionFrameWorkActivity))
    {
      Action action = ((ActionFrameWorkActivity)activity).getAction(actionID);
      if (action != null) {
        action.onClick(null);
      }
    }
  }

  @Override
  public final void performActionWithExtras(Activity activity, Object extras, int actionID)
  {
    if ((activity instanceof ActionFrameWorkActivity))
    {
      Action action = ((ActionFrameWorkActivity)activity).getAction(actionID);
      if (action != null) {
        Action.ActionArgs args = new Action.ActionArgs(1);
        Action.setExtraSelected(args, extras);
        action.action(args);
      }
    }
  }
}
