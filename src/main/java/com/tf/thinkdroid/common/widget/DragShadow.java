/*
 * Draws a drag's shadow as an icon scaled to a fixed size, with the finger held at its centre.
 */
package com.tf.thinkdroid.common.widget;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

/** The shadow of a drag: an icon of the given size, held at its centre. */
public class DragShadow extends View.DragShadowBuilder {
	private final Drawable icon;
	private final int width;
	private final int height;

	public DragShadow(View view, Drawable icon, int width, int height) {
		super(view);
		this.icon = icon;
		this.width = width;
		this.height = height;
	}

	@Override
	public void onProvideShadowMetrics(Point size, Point touch) {
		size.set(width, height);
		// Integer halves: a 64 by 48 shadow is held at (32, 24), and an odd 65 wide gives 32.
		touch.set(width / 2, height / 2);
	}

	@Override
	public void onDrawShadow(Canvas canvas) {
		// The bounds are reset on every draw, so the icon always fills the shadow, whatever bounds
		// it had before.
		icon.setBounds(0, 0, width, height);
		icon.draw(canvas);
	}
}
