/*
 * Steps the stage's pen colour to the next entry of a fixed four-colour list and applies it to the
 * stroke being drawn.
 */
package com.tf.thinkdroid.show.action;

import android.graphics.Color;

import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.notepad.Stage;

/** Changes the pen's colour: red, yellow, green, blue, in turn. */
public final class LaserPenColorAction extends ShowAction {

	private static final int[] COLORS = { Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE };

	public LaserPenColorAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	@Override
	protected boolean performAction(ActionArgs args) {
		Stage stage = getShowActivity().getAnimationManager().getStage();
		// A pen colour not in the list starts over at red; blue at index 3 gives (3 + 1) % 4 = 0,
		// which is red again.
		int next = 0;
		for (int i = 0; i < COLORS.length; i++) {
			if (COLORS[i] == stage.penColor) {
				next = (i + 1) % COLORS.length;
			}
		}
		stage.penColor = COLORS[next];
		// The current stroke's paint is set too, so the stroke being drawn takes the new colour at
		// once.
		stage.currentStroke.paint.setColor(stage.penColor);
		return true;
	}
}
