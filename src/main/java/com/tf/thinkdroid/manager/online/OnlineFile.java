/*
 * An immutable description of one cloud entry, found by its account path. It is built from server
 * listings, or made up on the spot for the root and for parents. The name and the parent are
 * worked out from the path text alone.
 */
package com.tf.thinkdroid.manager.online;

import com.tf.thinkdroid.manager.file.FileNode;

/**
 * A file or folder of the cloud account, by its account-relative path ("/" is the top).
 */
public class OnlineFile implements FileNode {
    private final String path;
    private final boolean directory;
    private final long length;
    private final long modified;

    public OnlineFile(String path, boolean directory, long length, long modified) {
        this.path = path;
        this.directory = directory;
        this.length = length;
        this.modified = modified;
    }

    @Override
    public String getName() {
        if ("/".equals(path)) {
            return "/";
        }
        // The name is the text after the last slash: "/docs/a.pdf" gives "a.pdf", and a path with
        // no slash gives the whole path.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getLength() {
        return length;
    }

    @Override
    public boolean isDirectory() {
        return directory;
    }

    @Override
    public FileNode getParentEntry() {
        if ("/".equals(path)) {
            return null;
        }
        int i = path.lastIndexOf('/');
        // The parent of "/docs/a.pdf" is "/docs" (i = 5), while for "/docs" i is 0, so the parent
        // is the root. The made-up parent is a directory with size 0 and date 0, because the
        // server is not asked.
        return new OnlineFile(i <= 0 ? "/" : path.substring(0, i), true, 0, 0);
    }

    @Override
    public long getLastModified() {
        return modified;
    }

    @Override
    public boolean isHidden() {
        return getName().startsWith(".");
    }

    @Override
    public boolean canWrite() {
        return true;
    }

    @Override
    public boolean isAccessible() {
        return true;
    }

    @Override
    public String getStorageType() {
        return "online";
    }
}
