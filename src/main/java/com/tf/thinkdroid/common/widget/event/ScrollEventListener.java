/*
 * A callback for scroll position changes, given the new left and top followed by the old left and
 * top.
 */
package com.tf.thinkdroid.common.widget.event;

/**
 * Told when a scroller's position changes (as View.onScrollChanged: the new and old left and top).
 */
public interface ScrollEventListener {
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
