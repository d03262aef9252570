/*
 * Reports DRM as on whenever the system property "tfo.common.io.drm" is set to a non-empty value;
 * unset or empty means off.
 */
package com.tf.common.drm;

/**
 * Whether documents go through a DRM library: one is named by the system property
 * "tfo.common.io.drm" (the class DrmManager loads).
 */
public final class DrmSettings {

    private DrmSettings() {
    }

    public static boolean isDrmEnabled() {
        String provider = System.getProperty("tfo.common.io.drm");
        return provider != null && provider.length() > 0;
    }
}
