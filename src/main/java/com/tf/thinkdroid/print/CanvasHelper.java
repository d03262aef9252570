/*
 * Pairs save and restore on a canvas, so transforms and clips changed between begin and end are
 * undone. Every begin must be matched by exactly one end on the same canvas, or the save stack is
 * left unbalanced.
 */
package com.tf.thinkdroid.print;

import android.graphics.Canvas;

/**
 * Brackets a drawing onto a canvas (for the screen, a picture or a printed page): begin keeps the
 * canvas's state, end gives it back, whatever the drawing changed in between.
 */
public final class CanvasHelper {

	/** A drawing onto the screen. */
	public static final byte SCREEN = 1;
	/** A drawing recorded into a picture. */
	public static final byte PICTURE = 2;

	private CanvasHelper() {
	}

	/** @param target what the canvas draws onto (SCREEN, PICTURE) */
	public static void begin(byte target, Canvas canvas) {
		canvas.save();
	}

	public static void end(Canvas canvas) {
		canvas.restore();
	}
}
