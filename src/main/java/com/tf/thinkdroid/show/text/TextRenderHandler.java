/*
 * Its only method, release, is a static no-op and the class cannot be created.
 */
package com.tf.thinkdroid.show.text;

/**
 * Where the viewer's text layout work would run off the screen's thread. The viewer lays its
 * text out while it draws a slide, so there is nothing to end when it closes.
 */
public final class TextRenderHandler {

	private TextRenderHandler() {
	}

	/**
	 * Does nothing, so calling it any number of times is harmless.
	 */
	public static void release() {
	}
}
