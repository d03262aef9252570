package com.tf.thinkdroid.common.util;

import java.io.File;

/**
 * File helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * True for a hidden file or a file in a hidden folder (a name starting with a dot).
     */
    public static boolean isHidden(File file) {
        for (File f = file; f != null; f = f.getParentFile()) {
            if (f.getName().startsWith(".")) {
                return true;
            }
        }
        return false;
    }
}
