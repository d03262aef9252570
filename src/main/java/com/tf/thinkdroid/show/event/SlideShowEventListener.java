/*
 * A two-method callback; pause and resume take no arguments.
 */
package com.tf.thinkdroid.show.event;

/**
 * Hears that the viewer's slide show is paused (the screen leaves) and resumed.
 */
public interface SlideShowEventListener {
	void pause();

	void resume();
}
