/*
 * Normalizes the path string once at construction and answers each file question by wrapping it in
 * a java.io.File on demand.
 */
package com.tf.io;

import java.io.File;

/**
 * A path of a file or directory, as the save code builds them: from a string, or from a parent
 * path and a name.
 */
public final class FilePath {

    private final String path;

    public FilePath(String path) {
        if (path == null) {
            throw new NullPointerException("path");
        }
        this.path = strip(path);
    }

    public FilePath(FilePath parent, String name) {
        // A parent "/a" and name "c.doc" give "/a/c.doc"; the root "/" gives "/c.doc", with no
        // doubled slash.
        this(parent.path.endsWith("/") ? parent.path + name : parent.path + "/" + name);
    }

    private static String strip(String p) {
        if (p.startsWith("file://")) {
            p = p.substring(7);
        }
        // Requiring a length above 1 keeps the root "/" intact.
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    public String getPath() {
        return path;
    }

    /** The directory holding this path, or null at the root. */
    public String getParent() {
        return new File(path).getParent();
    }

    /** The last segment, e.g. "report.doc". */
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The name without its last extension: "report.doc" gives "report". */
    public String getBaseName() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        // Testing dot > 0 keeps a name that only starts with a dot, such as ".profile", whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Whether the path is on this device (not a content or online location). */
    public boolean isLocalFile() {
        return com.tf.common.util.PathUtils.isLocalPath(getPath());
    }

    public boolean exists() {
        return new File(path).exists();
    }

    public boolean isDirectory() {
        return new File(path).isDirectory();
    }

    /** The size of the file in bytes (0 when there is none). */
    public long length() {
        return new File(path).length();
    }

    /** The file: URL of the path. */
    public java.net.URL toURL() throws java.net.MalformedURLException {
        return new File(path).toURI().toURL();
    }

    public boolean delete() {
        return new File(path).delete();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FilePath)) {
            return false;
        }
        String other = ((FilePath) o).path;
        // Equal strings match without touching the file system. Otherwise both paths are resolved,
        // so "/a/../a/x" equals "/a/x".
        return path.equals(other) || FileLocker.canonicalPath(path).equals(FileLocker.canonicalPath(other));
    }

    @Override
    public int hashCode() {
        // Hashes the canonical path, so paths that equals joins through resolution share a hash.
        return FileLocker.canonicalPath(path).hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
