/*
 * Holds setup shared by the viewer activities, to be called once the activity has been created.
 */
package com.tf.thinkdroid.common.util;

import android.app.ActionBar;
import android.app.Activity;

/** Steps that the viewer screens share. */
public final class ActivityUtils {

	private ActivityUtils() {
	}

	/** Once the screen is made: its action bar's home goes back up, out of the document. */
	public static void onPostCreate(Activity activity) {
		ActionBar actionBar = activity.getActionBar();
		// An activity whose theme has no action bar gets null here and is left unchanged.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
}
