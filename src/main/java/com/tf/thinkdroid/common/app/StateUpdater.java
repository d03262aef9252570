package com.tf.thinkdroid.common.app;

/**
 * Keeps the state of a screen's actions up to date with its document; made by
 * {@link ActionFrameWorkActivity#createStateUpdater()}, which may give none.
 */
public interface StateUpdater {
}
