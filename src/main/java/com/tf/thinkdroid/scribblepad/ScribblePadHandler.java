package com.tf.thinkdroid.scribblepad;

/**
 * Handles a screen's scribble pad (free drawing over the document); a screen without one has
 * none.
 */
public interface ScribblePadHandler {
}
