/*
 * Static answers to what the running device allows. The two SDK checks read Build.VERSION.SDK_INT
 * at run time. The storage-check and thumbnail flags are fixed values, so every device gives the
 * same answer for them.
 */
package com.tf.base;

import android.os.Build;

/**
 * What the device and platform allow the application to do.
 */
public final class CapabilityFlags {

    private CapabilityFlags() {
    }

    /** Files are shared through content Uris of a FileProvider (Android 7 and later). */
    public static boolean supportsFileProvider() {
        return Build.VERSION.SDK_INT >= 24;
    }

    /**
     * Shared storage is restricted (scoped storage, Android 10 and later): working files are kept
     * in the application's own storage.
     */
    public static boolean isRestrictedStorage() {
        return Build.VERSION.SDK_INT >= 29;
    }

    /** Free space is checked before a document is opened. */
    public static boolean isStorageCheckEnabled() {
        // Fixed to true, so every caller runs the free-space check.
        return true;
    }

    /** Thumbnails of saved documents can't be made here. */
    public static boolean isThumbnailUnsupported() {
        // Fixed to false, so thumbnails are always attempted.
        return false;
    }
}
