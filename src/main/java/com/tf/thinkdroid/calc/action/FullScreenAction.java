/*
 * Menu action that toggles full-screen mode and keeps its menu item's title and icon in step with
 * the current mode.
 */
package com.tf.thinkdroid.calc.action;

import android.view.MenuItem;

import com.tf.thinkdroid.calc.CalcMenuAction;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.app.TFActivity;

public final class FullScreenAction extends CalcMenuAction {

	public FullScreenAction(TFActivity activity, int actionId)
	{
		super(activity, actionId);
	}
	
	@Override
	protected final void doIt(Action.ActionArgs args) {
		getCalcActivity().toggleFullScreenMode();
	}

	@Override
	public final void onPrepareMenuItem(MenuItem item) {
		// In full-screen mode, the item offers the way back to normal screen.
		if (getCalcActivity().isFullScreenMode()) {
			item.setTitle(R.string.normalscreen);
			item.setIcon(R.drawable.ic_menu_normal_screen);
		} else {
			item.setTitle(R.string.fullscreen);
			item.setIcon(R.drawable.ic_menu_full_screen);
		}
	}
}
