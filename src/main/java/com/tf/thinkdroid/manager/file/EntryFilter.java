package com.tf.thinkdroid.manager.file;

/**
 * The filter before file entries are listed.
 */
public interface EntryFilter {
    
    /**
     * Returns false to leave the item out of the listing.
     */
    public boolean accept(FileNode item);
}
