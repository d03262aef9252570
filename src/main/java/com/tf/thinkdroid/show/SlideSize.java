/*
 * Holds a slide size, as width, height and setting fixed at construction.
 */
package com.tf.thinkdroid.show;

/** A presentation's slide size in twips, and its slide size setting. */
public final class SlideSize {

	public final int width;
	public final int height;
	public final int setting;

	public SlideSize(int width, int height, int setting) {
		this.width = width;
		this.height = height;
		this.setting = setting;
	}
}
