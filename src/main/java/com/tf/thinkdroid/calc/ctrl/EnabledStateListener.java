/*
 * Callback by which a listener re-checks a controller's state.
 */
package com.tf.thinkdroid.calc.ctrl;

/**
 * Told when a controller's enabled state may have changed.
 */
public interface EnabledStateListener {

    void updateEnabled();
}
