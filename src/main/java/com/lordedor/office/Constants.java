/*
 * Holds the viewer's debug switch, read once from DebugFlags when the class loads.
 */
package com.lordedor.office;

import com.tf.base.DebugFlags;

/** The HWP viewer's switches. */
public final class Constants {
    /** Debug logging of the viewer, on in debug builds. */
    public static final boolean DEBUG = DebugFlags.isEnabled();

    private Constants() {
    }
}
