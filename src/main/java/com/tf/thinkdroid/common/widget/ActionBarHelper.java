package com.tf.thinkdroid.common.widget;

/**
 * A screen's helper for its action bar, made once by the screen; a viewer's own helper extends
 * it. The action bar's items themselves are the action bar manager's.
 */
public class ActionBarHelper {
}
