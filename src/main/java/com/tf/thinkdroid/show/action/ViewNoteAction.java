/*
 * Shows the current slide's notes in a simple dialog with an OK button; it fails when no slide is
 * current.
 */
package com.tf.thinkdroid.show.action;

import android.app.AlertDialog;

import com.tf.show.doc.Slide;
import com.tf.thinkdroid.show.R;
import com.tf.thinkdroid.show.ShowActivity;

/** Shows the speaker notes of the slide in view. */
public final class ViewNoteAction extends ShowAction {

	public ViewNoteAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	@Override
	protected boolean performAction(ActionArgs args) {
		ShowActivity activity = getShowActivity();
		Slide slide = activity.getCurrentSlide();
		if (slide == null) {
			return false;
		}
		String notes = slide.getNotesBody();
		// A slide without notes shows an empty message rather than passing null.
		new AlertDialog.Builder(activity).setTitle(R.string.show_label_slide_note)
			.setMessage(notes == null ? "" : notes).setPositiveButton(android.R.string.ok, null).show();
		return true;
	}
}
