/*
 * Finds a name that no entry in the folder uses. It tries the name as given, then suffixed
 * variants counted up from 2 until one is free.
 */
package com.tf.thinkdroid.bridge.wrapper;

import java.io.File;

/**
 * Free names for new files and folders.
 */
public final class FileNameHelper {

    private FileNameHelper() {
    }

    /**
     * The name itself when nothing of that name is in the folder, else "name (2)", "name (3)" ...
     * (for a file, before its extension: "a (2).doc").
     */
    public static File getAvailableFile(File dir, String name, boolean isFile) {
        File f = new File(dir, name);
        if (!f.exists()) {
            return f;
        }
        String base = name;
        String ext = "";
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name such as ".cfg" whole, giving ".cfg (2)"; folders are
        // never split, so folder "a.b" gives "a.b (2)".
        if (isFile && dot > 0) {
            base = name.substring(0, dot);
            ext = name.substring(dot);
        }
        for (int i = 2;; i++) {
            f = new File(dir, base + " (" + i + ")" + ext);
            if (!f.exists()) {
                return f;
            }
        }
    }
}
