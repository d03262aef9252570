package com.tf.thinkdroid.manager.file;

/**
 * Common node for local and virtual entries. getParentEntry is null at the top, and getStorageType
 * may be null.
 */
public interface FileNode {
    String getName();
    String getPath();
    /**
     * Gets the size of the file.
     * @return Returns the length of this file in bytes,
     * or 0 if the file does not exist.
     */
    long getLength();
    boolean isDirectory();
    FileNode getParentEntry();
    /**
     * Gets modified time of the file.
     * @return Returns the time the file was last modified,
     * or 0 if the file does not exist.
     */
    long getLastModified();
    boolean isHidden();
    boolean canWrite();
    /**
     * 
     * @return true if you have right permission to access the entry, even though you
     * may not have write permission for it. 
     */
    boolean isAccessible();
    String getStorageType();
}
