/*
 * Holds one path's bounds, clip, flags and size as public mutable fields. state starts at 0, can
 * be written only within the package and is read through getState.
 */
package com.tf.thinkdroid.pdf.render;

/**
 * A painted path of a page as the page blocker groups it: its device bounds, the clip it was
 * painted in (null when none), its flags (bit 1 stroked, bit 4 filled) and its size (the line
 * width, for strokes). Elements whose state is not 0 are left out of the layout.
 */
public class LayoutElement {
	public IntRect bounds;
	public IntRect clip;
	public int flags;
	public int size;
	int state;

	public LayoutElement(IntRect bounds, IntRect clip, int flags, int size) {
		this.bounds = bounds;
		this.clip = clip;
		this.flags = flags;
		this.size = size;
	}

	public int getState() {
		return state;
	}
}
