/*
 * Clears a container's disappearing children once a listened-to animation ends, so views that were
 * kept drawn for their exit animation stop being drawn.
 */
package com.tf.thinkdroid.show.animation.listener;

import android.view.View;
import android.view.animation.Animation;

/**
 * Drops the views that finished animating out of a container once the exit animation ends.
 */
public final class AnimationEndHider implements Animation.AnimationListener {

	private final android.view.ViewGroup container;

	public AnimationEndHider(android.view.ViewGroup container) {
		this.container = container;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Posting defers the clearing until the current animation callback and frame are done,
		// instead of changing the children in the middle of them.
		container.post(new Runnable() {
			@Override
			public void run() {
				container.clearDisappearingChildren();
			}
		});
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
