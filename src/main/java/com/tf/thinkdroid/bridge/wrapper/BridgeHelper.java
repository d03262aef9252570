/*
 * Answers every host-platform question with a fixed value, so callers always take their
 * plain-Android path. The save-as default is the device's public Documents directory, read from
 * Environment on each call.
 */
package com.tf.thinkdroid.bridge.wrapper;

/**
 * The platform bridge: what differs when the app runs bridged into another vendor's platform
 * (special keyboards, file name input, raw text). This build runs on plain Android, unbridged.
 */
public final class BridgeHelper {

    private BridgeHelper() {
    }

    public static boolean isBridged() {
        return false;
    }

    /** A hardware keyboard that needs the dialogs to skip the soft keyboard. */
    public static boolean isSpecialKeyboard() {
        return false;
    }

    /** The file-name input type for name fields. */
    public static boolean useFileNameInputType() {
        return false;
    }

    /** The folder that save-as offers first: the shared Documents folder. */
    public static String getDefaultDirectory() {
        // Only the path is returned, and nothing here creates the directory, so a caller that
        // writes there may find that it does not exist.
        return android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
    }
}
