/*
 * Decides for each entry whether it is listed. Hidden entries, folders included, are rejected
 * unless showHiddenFiles is set, and all other folders pass. Files pass when their type bits from
 * FileTypes share a bit with the mask for filterMode.
 */
package com.tf.thinkdroid.manager.util;

import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.manager.file.EntryFilter;
import com.tf.thinkdroid.manager.file.FileNode;

/**
 * Filters a listing by document type. filterMode is the index of the type filter (0 all
 * documents, 1 write, 2 calc, 3 show, 4 pdf, 5 hwp, as in FileFilterMenuView); folders always
 * pass, hidden entries only when they are to be shown.
 */
public final class FileFilter2 implements EntryFilter {

    /**
     * 31 is 1|2|4|8|16, so mode 0 accepts a file that has any of the single-type bits.
     */
    private static final int[] MASKS = { 31, 1, 2, 4, 8, 16 };

    private final boolean showHiddenFiles;

    public int filterMode = 0;

    public FileFilter2(boolean showHiddenFiles) {
        this.showHiddenFiles = showHiddenFiles;
    }

    @Override
    public boolean accept(FileNode item) {
        if (!showHiddenFiles && item.isHidden()) {
            return false;
        }
        if (item.isDirectory()) {
            return true;
        }
        // An out-of-range filterMode, such as -1 or 9, falls back to 31, the same as mode 0.
        int mask = (filterMode >= 0 && filterMode < MASKS.length) ? MASKS[filterMode] : 31;
        int type = FileTypes.getFileType(StoragePaths2.getExtension(item.getName()));
        return (type & mask) != 0;
    }
}
