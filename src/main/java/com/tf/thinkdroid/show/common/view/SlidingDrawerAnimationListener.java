/*
 * Switches the drawer to ANIMATING when a slide starts and back to READY when it ends, then
 * refreshes the handle.
 */
package com.tf.thinkdroid.show.common.view;

import android.view.View;
import android.view.animation.Animation;

final class SlidingDrawerAnimationListener implements Animation.AnimationListener {
	
	private final ShowSlidingDrawer drawer;
	
	SlidingDrawerAnimationListener(ShowSlidingDrawer drawer) {
		this.drawer = drawer;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		this.drawer.state = State.READY;
		
		// opened was recorded at touch-down, so true here means this slide closed the drawer and
		// its content can be hidden.
		if (this.drawer.opened == true) {
			this.drawer.content.setVisibility(View.GONE);
		}
		
		this.drawer.updateHandleBackground();
	}
	
	@Override
	public final void onAnimationStart(Animation animation) {
		this.drawer.state = State.ANIMATING;
	}
	
	// NOT USED
	
	@Override
	public final void onAnimationRepeat(Animation animation) {
		// NOT USED
	}
}
