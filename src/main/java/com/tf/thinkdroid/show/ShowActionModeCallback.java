/*
 * Drives the contextual action bar shown while shapes or text are selected in the show viewer.
 * Creating the bar inflates its menu, and preparing it tells the full-screen helper the bar is up
 * and refits the zoom. Item clicks send copy or share to the activity's registered actions.
 * Destroying the bar clears the selection and leaves text editing. Each handled click finishes the
 * activity's context action mode, which in turn reaches onDestroyActionMode.
 */
package com.tf.thinkdroid.show;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.tf.drawing.DrawingObject;
import com.tf.thinkdroid.common.app.Action;

public final class ShowActionModeCallback implements ActionMode.Callback {

	private final ShowViewerActivity activity;

	public ShowActionModeCallback(ShowViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		activity.fullScreener.setActionModeShowing(true);
		if (activity.getPageManager().isFitToScreen()) {
			activity.getPageManager().updateZoom();
		}
		// Returning false tells the framework the menu was not changed, so the zoom refit above is
		// the only effect of preparing.
		return false;
	}

	@Override
	public final void onDestroyActionMode(ActionMode mode) {
		activity.getDocumentState().setSelection(null, true);

		final ShowViewState showViewState = activity.getShowState();
		showViewState.setTextEditing(false);
		activity.fullScreener.setActionModeShowing(false);
	}


	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		final MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.show_menu_actionmode, menu);
		return true;
	}

	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if (item.getItemId() == R.id.show_action_copy) {
			final DrawingObject shapeRange = activity.getCurrentShapeRange();
			// Copy runs only while text is being edited with something selected; in every other
			// case the click just closes the bar.
			if (shapeRange.size() > 0 && activity.getShowState().isTextEditing()) {
				final Action action = activity.getAction(R.id.show_action_text_copy);
				action.action(new Action.ActionArgs());
			}

			activity.contextActionMode.finish();
			return true;
		} else if (item.getItemId() == R.id.show_action_share) {
			final DrawingObject shapeRange = activity.getCurrentShapeRange();
			// With an empty selection nothing is shared, but the bar still closes. Otherwise text
			// editing picks the text share action and anything else picks the shape share action.
			if (shapeRange.size() > 0) {
				if (activity.getShowState().isTextEditing()) {
					final Action action = activity.getAction(R.id.show_action_text_share);
					action.action(new Action.ActionArgs());
				} else {
					final Action action = activity.getAction(R.id.show_action_share);
					action.action(new Action.ActionArgs());
				}
			}

			activity.contextActionMode.finish();
			return true;
		}
		return false;
	}
}
