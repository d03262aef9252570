/*
 * Static helpers for file names: one takes the extension from the last path segment, and one
 * decides whether a path can be written, which the SDK 2.1 binder checks before keeping OLE output
 * on.
 */
package com.tf.thinkdroid.common.service;

import java.io.File;

public final class FilePathUtil {
    public static String getFileExtension(String fileName) {
        String name = fileName == null ? null : fileName.substring(fileName.lastIndexOf('/') + 1);
        if (name == null) {
            return null;
        }
        int lastDot = name.lastIndexOf('.');
        // Requiring lastDot > 0 makes a leading-dot name like ".hidden" give "", as does
        // "dir.x/file"; "a.PDF" gives "PDF", and null gives null.
        if (lastDot > 0) {
            return name.substring(lastDot + 1);
        }
        return "";
    }

    // Writable directories and paths with an extension pass; otherwise some ancestor must be a writable directory.
    public static boolean isPathWritable(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File f = new File(path);
        if (!f.isDirectory() || !f.canWrite()) {
            String ext = FilePathUtil.getFileExtension(path);
            if (ext == null || ext.length() == 0) {
                File parent = f.getParentFile();
                while (parent != null) {
                    if (parent.isDirectory() && parent.canWrite()) {
                        return true;
                    }
                    parent = parent.getParentFile();
                }
                return false;
            }
        }
        return true;
    }
}
