package com.tf.base;

/**
 * Whether the app runs in its debug mode (the DebugFlags switch). Written by the manager part with
 * the member that the media helper calls; the shell grows it.
 */
public final class DebugConfig {

    private DebugConfig() {
    }

    public static boolean isDebugMode() {
        return DebugFlags.isEnabled();
    }
}
