/*
 * Row data for one listed node: icon, label, location, modified time and size; toString returns
 * the label.
 */
package com.tf.thinkdroid.manager.file;

public class FileEntry {
    public FileNode entry;
    public int iconResId;
    public String label = "";
    public String location;
    public long modified;
    public long size;
    public int id;
    public int labelResId = 0;

    @Override
    public String toString() {
        return label;
    }
}
