/*
 * Holds the slide show's touch mode, which Stage's touch listener reads on every touch to choose
 * between the pen, the laser pointer, or letting the touch through.
 */
package com.tf.thinkdroid.show.notepad;

/**
 * What a touch of the slide show does: 4 it moves through the show, 5 it draws with the pen,
 * 6 it moves the laser pointer.
 */
public final class DrawManager {

	public static final int MODE_NAVIGATE = 4;
	public static final int MODE_PEN = 5;
	public static final int MODE_LASER = 6;

	private int mode = MODE_NAVIGATE;
	private final Stage stage;

	public DrawManager(Stage stage) {
		this.stage = stage;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Goes back to a mode, hiding the laser pointer. */
	public void resetMode(int mode) {
		// -1 in both coordinates is the same value the laser sets when the finger lifts, so the
		// pointer counts as gone.
		this.mode = mode;
		stage.cursorX = -1f;
		stage.cursorY = -1f;
	}
}
