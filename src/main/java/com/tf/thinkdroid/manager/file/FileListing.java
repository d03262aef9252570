package com.tf.thinkdroid.manager.file;

import java.io.File;

/**
 * Exposes the top-level entries of a virtual root, like java.io.File#listFiles().
 */
public interface FileListing {
    /**
     * Virtual roots implement this, and FileBrowser never watches them for changes.
     */
    public File[] listFiles();
}
