/*
 * Called back before an options menu is shown, with the manager whose items the screen may change.
 */
package com.tf.thinkdroid.common.widget;

/**
 * Told by an action bar before its options menu shows, so that the screen can bring the items up
 * to date.
 */
public interface OnPrepareOptionsMenuListener {
    boolean onPrepareOptionsMenu(IActionbarManager actionbarManager);
}
