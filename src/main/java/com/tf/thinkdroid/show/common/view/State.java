/*
 * Phases a sliding drawer passes through while it is dragged, flung and animated.
 */
package com.tf.thinkdroid.show.common.view;

/**
 * Where a {@link ShowSlidingDrawer} is in a drag: at rest, touched and about to move, following
 * the finger, tracking a fling, or animating to its open or closed place.
 */
enum State {
	READY, READY_TO_ANIMATE, MOVING, TRACKING, ANIMATING
}
