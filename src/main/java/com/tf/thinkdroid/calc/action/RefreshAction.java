/*
 * Handles a menu action by making the calc activity release its resources; the action's arguments
 * are not read.
 */
package com.tf.thinkdroid.calc.action;

import com.tf.thinkdroid.calc.CalcMenuAction;
import com.tf.thinkdroid.common.app.Action.ActionArgs;
import com.tf.thinkdroid.common.app.TFActivity;

public final class RefreshAction extends CalcMenuAction {

  public RefreshAction(TFActivity activity, int actionId) {
    super(activity, actionId);
  }

  @Override
  protected void doIt(ActionArgs args) {

    getCalcActivity().releaseResources();
  }
}
