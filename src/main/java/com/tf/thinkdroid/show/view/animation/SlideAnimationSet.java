/*
 * Builds the eight slide-change animations for a transition type, each lasting 300 ms. Type 2 uses
 * alpha fades; any other nonzero type uses horizontal slides.
 */
package com.tf.thinkdroid.show.view.animation;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The animations of a change of slide on the screen, by the viewer's transition preference
 * (0 none, 1 the slides slide, 2 they fade). Of the eight, the even ones bring the new slide in
 * and the odd ones take the old one out: 0, 1, 4 and 5 move forward, 2, 3, 6 and 7 back, as
 * ShowActivity.changeSlide hands the direction to attachSlideView as its first flag.
 */
public final class SlideAnimationSet {

	private static final long DURATION = 300;

	public final Animation[] animations = new Animation[8];

	private SlideAnimationSet() {
	}

	public static SlideAnimationSet create(Context context, int type, int width, int height) {
		SlideAnimationSet set = new SlideAnimationSet();
		// Type 0 leaves all eight entries null, so callers get no animation.
		if (type == 0) {
			return set;
		}
		for (int i = 0; i < 8; i++) {
			// Even indices bring the new slide in. For example, i=5 is odd, so it is an out
			// animation, and 5%4 = 1 makes it forward.
			boolean in = (i % 2) == 0;
			boolean forward = (i % 4) < 2;
			Animation a;
			if (type == 2) {
				a = in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
			} else {
				int sign = forward ? 1 : -1;
				// Forward, the new slide comes in from x = width to 0 and the old one leaves to
				// -width. Backward mirrors both.
				a = in ? new TranslateAnimation(sign * width, 0, 0, 0) : new TranslateAnimation(0, -sign * width, 0, 0);
			}
			a.setDuration(DURATION);
			set.animations[i] = a;
		}
		return set;
	}
}
