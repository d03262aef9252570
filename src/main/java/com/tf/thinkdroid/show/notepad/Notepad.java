/*
 * Builds a full-size white layer over the slide show's view and reports whether it is visible.
 */
package com.tf.thinkdroid.show.notepad;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tf.thinkdroid.show.R;
import com.tf.thinkdroid.show.ShowActivity;

/**
 * A blank page over the slide show that the presenter writes on with the pen: its container
 * lies over the show, hidden until it is shown.
 */
public final class Notepad {

	public final FrameLayout container;

	public Notepad(ShowActivity activity) {
		container = new FrameLayout(activity);
		container.setBackgroundColor(Color.WHITE);
		// Starts GONE, so a new notepad hides nothing until its visibility is changed.
		container.setVisibility(View.GONE);
		View show = activity.findViewById(R.id.show_ui_slide_show);
		// If the slide show view is missing or is not a ViewGroup, the container is still built
		// but never added to a layout.
		if (show instanceof ViewGroup) {
			((ViewGroup) show).addView(container, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * INVISIBLE counts as not showing, as GONE does.
	 */
	public boolean isShowing() {
		return container.getVisibility() == View.VISIBLE;
	}
}
