/*
 * Holds two rectangles and a visibility flag, all public and mutable; a new fragment always starts
 * visible.
 */
package com.tf.thinkdroid.pdf.render;

/**
 * A painted image of a page as the page blocker groups it: its device bounds, the clip it was
 * painted in (null when none), and whether it shows at all.
 */
public class LayoutFragment {
	public IntRect bounds;
	public IntRect clip;
	public boolean visible = true;

	public LayoutFragment(IntRect bounds, IntRect clip) {
		this.bounds = bounds;
		this.clip = clip;
	}
}
