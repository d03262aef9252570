/*
 * Declares the busy check a screen answers before it may be left.
 */
package com.tf.thinkdroid.manager;

/**
 * A screen that can refuse to be left while it is busy (OnlineActivity asks before going back).
 */
public interface Availability {
    boolean isAvailable();
}
