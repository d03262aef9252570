package com.tf.thinkdroid.common.util;

/**
 * Told of the clip chosen in the device maker's clipboard panel (SamsungUtils hands it to the panel).
 */
public interface ClipboardListener {
}
