package com.tf.thinkdroid.common.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Makes a file that the application saved known to the device (the media store), so that other
 * applications and the file lists find it.
 */
public final class SavedFileUtils {

    private SavedFileUtils() {
    }

    public static void register(Context context, String path) {
        if (path != null) {
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { path }, null, null);
        }
    }
}
