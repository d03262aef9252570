/*
 * Turns touch gestures into drawer state and offsets: a press claims a READY drawer, scrolls drag
 * the content by a clamped offset, and a fling or tap posts the drawer's slideTask to finish the
 * move.
 */
package com.tf.thinkdroid.show.common.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class SlidingDrawerGestureListener implements GestureDetector.OnGestureListener {
	
	private final ShowSlidingDrawer drawer;
	float offsetX;
	float offsetY;
	
	SlidingDrawerGestureListener(ShowSlidingDrawer drawer) {
		this.drawer = drawer;
	}
	
	@Override
	public final boolean onDown(MotionEvent event) {
		// Offsets restart at zero for each gesture, since onScroll accumulates into them.
		this.offsetY = this.offsetX = 0.0f;
		
		if (this.drawer.state != State.READY) { // not READY
			return false;
		}
		
		this.drawer.state = State.READY_TO_ANIMATE;
		this.drawer.opened = this.drawer.content.getVisibility() == View.VISIBLE;
		
		// A closed drawer has its content made visible at once so the drag has something to move.
		if (this.drawer.opened == false) { // not opened
			this.drawer.content.setVisibility(View.VISIBLE);
			this.drawer.handle.setBackgroundDrawable(null);
		}
		
		return true;
	}
	
	@Override
	public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		this.drawer.state = State.MOVING;
		// Orientation 1 takes the vertical velocity; any other value takes the horizontal one.
		this.drawer.velocity = this.drawer.orientation == 1 ? velocityY : velocityX;
		this.drawer.post(this.drawer.slideTask);
		
		return true;
	}
	
	@Override
	public final boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
		this.drawer.state = State.TRACKING;
		
		float newOffsetX = 0.0f;
		float newOffsetY = 0.0f;
		
		if (this.drawer.orientation == 1) {
			this.offsetY -= distanceY;
			// Example: position 0, contentHeight 200, two scrolls with distanceY 150 give offsetY
			// -300, which clamps to -200; other positions clamp into 0 to 200 instead.
			newOffsetY = this.drawer.position == 0 ? ShowSlidingDrawer.clamp(this.offsetY,
				-this.drawer.contentHeight, 0) : ShowSlidingDrawer.clamp(this.offsetY, 0, this.drawer.contentHeight);
		}
		else {
			this.offsetX -= distanceX;
			newOffsetX = this.drawer.position == 2 ? ShowSlidingDrawer.clamp(this.offsetX,
				-this.drawer.contentWidth, 0) : ShowSlidingDrawer.clamp(this.offsetX, 0, this.drawer.contentWidth);
		}
		
		// Redraws only when the clamped offset actually changed, so dragging past the limit causes
		// no extra invalidation.
		if (newOffsetX != this.drawer.offsetX || newOffsetY != this.drawer.offsetY) {
			this.drawer.offsetX = newOffsetX;
			this.drawer.offsetY = newOffsetY;
			this.drawer.invalidate();
		}
		
		return true;
	}
	
	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		this.drawer.post(this.drawer.slideTask);
		return true;
	}
	
	// NOT USED
	
	@Override
	public final void onLongPress(MotionEvent event) {
		// NOT USED
	};
	
	@Override
	public final void onShowPress(MotionEvent event) {
		// NOT USED
	}
}
