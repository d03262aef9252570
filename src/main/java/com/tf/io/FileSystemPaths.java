/*
 * Decides from the text alone, with no file access, whether a path names a non-local scheme.
 */
package com.tf.io;

/**
 * Paths of file systems other than the local one, written as "scheme://...".
 */
public final class FileSystemPaths {

    private FileSystemPaths() {
    }

    /**
     * Whether the path is reached through a file system of its own (a "scheme://" path other than
     * "file://"); such files are written in place, without a temporary file.
     */
    public static boolean exists(String path) {
        if (path == null) {
            return false;
        }
        int sep = path.indexOf("://");
        return sep > 0 && !path.regionMatches(true, 0, "file", 0, sep);
    }
}
