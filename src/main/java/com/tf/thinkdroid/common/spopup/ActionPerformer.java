/*
 * Lets a popup pass an action id, with or without extra data, to the handler of the activity that
 * hosts it.
 */
package com.tf.thinkdroid.common.spopup;

import android.app.Activity;

/**
 * Runs the action that a popup item names on the activity that shows the popup.
 */
public interface ActionPerformer {
	void performAction(Activity activity, int actionID);

	void performActionWithExtras(Activity activity, Object extras, int actionID);
}
