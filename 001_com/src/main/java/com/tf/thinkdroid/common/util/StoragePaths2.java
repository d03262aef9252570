package com.tf.thinkdroid.common.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Where the application keeps its files, and how much room there is.
 */
public final class StoragePaths2 {

    private StoragePaths2() {
    }

    /**
     * The directory of a document session: one for each document Uri, under the application's
     * own files ("sessions/<hash of the Uri>").
     */
    public static String getSessionDir(Context context, Uri uri) {
        String key = Integer.toHexString(String.valueOf(uri).hashCode());
        File dir = new File(new File(context.getFilesDir(), "sessions"), key);
        return dir.getAbsolutePath();
    }

    /** Free bytes of the application's own storage. */
    public static long getContextStorageSize(Context context) {
        return freeBytes(context.getFilesDir());
    }

    /** Free bytes of the shared storage. */
    public static long getDefaultStorageSize() {
        return freeBytes(Environment.getExternalStorageDirectory());
    }

    private static long freeBytes(File dir) {
        try {
            StatFs fs = new StatFs(dir.getAbsolutePath());
            return fs.getAvailableBytes();
        } catch (RuntimeException e) {
            return dir.getUsableSpace();
        }
    }
}
