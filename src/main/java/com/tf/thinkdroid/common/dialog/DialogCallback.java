package com.tf.thinkdroid.common.dialog;

/**
 * Callback type for dialog listeners.
 */
public interface DialogCallback {
}
