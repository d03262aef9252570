/*
 * Wraps an android.graphics.Picture whose recording starts in the constructor and ends at most
 * once; canvas doubles as the flag for an open recording.
 */
package com.seltatec.android.replay2d;

import android.graphics.Picture;

/**
 * A recorded drawing that is played back at any scale: the drawing goes to {@link #canvas} until
 * {@link #endRecording}; {@link #picture} then plays it back.
 */
public final class ReplayResult {

	/** The name of the drawing (its pack). */
	public final String name;
	/**
	 * Holds the drawing once recording ends; drawing it before then gives an incomplete picture.
	 */
	public final Picture picture = new Picture();
	/** The canvas that records, null once the recording ended. */
	public Object canvas;

	ReplayResult(String name, int width, int height) {
		this.name = name;
		this.canvas = picture.beginRecording(width, height);
	}

	/** Ends the recording; the picture holds what was drawn. */
	public void endRecording() {
		// A null canvas means the recording already ended, so a second call, or release after
		// endRecording, does not end the picture's recording again.
		if (canvas != null) {
			picture.endRecording();
			canvas = null;
		}
	}

	/** Ends a recording still open; the picture is not played back any more. */
	public void release() {
		endRecording();
	}

}
