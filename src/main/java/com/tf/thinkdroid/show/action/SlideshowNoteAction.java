/*
 * Toggles the note view over the slide show between shown and gone, refreshing its text first; it
 * fails when the layout has no note view.
 */
package com.tf.thinkdroid.show.action;

import android.view.View;

import com.tf.thinkdroid.show.R;
import com.tf.thinkdroid.show.ShowActivity;

/** Shows or hides the notes of the slide played, over the slide show. */
public final class SlideshowNoteAction extends ShowAction {

	public SlideshowNoteAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	@Override
	protected boolean performAction(ActionArgs args) {
		ShowActivity activity = getShowActivity();
		View note = activity.findViewById(R.id.show_ui_slide_show_note);
		if (note == null) {
			return false;
		}
		// Refreshed before toggling, so when it appears it shows the slide played now.
		activity.updateSlideNote();
		note.setVisibility(note.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		return true;
	}
}
