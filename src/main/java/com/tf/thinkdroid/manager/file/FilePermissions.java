/*
 * Combines per-entry checks into one bit mask for a selection: 2 when every entry is writable, 16
 * when all are accessible, 32 when all are selectable, and 4 and 8 whenever both inputs are
 * non-null.
 */
package com.tf.thinkdroid.manager.file;

import java.util.ArrayList;

public final class FilePermissions {
    
    public static int getPermissionFlags(FileService ctrl, ArrayList<FileNode> entries) {
        int flags = 0;
        if (ctrl == null || entries == null) {
            return flags;
        }
        // An empty list leaves all three true, giving 2|4|8|16|32 = 62; a null service or list
        // returns 0.
        boolean allCanSelect = true;
        boolean allCanWrite = true;
        boolean allAccessible = true;
        for (FileNode entry: entries) {
            // Once a check has failed for one entry, it is no longer called for later entries.
            if (allCanSelect == true) {
                allCanSelect = ctrl.isSelectable(entry);
            }
            if (allCanWrite == true) {
                allCanWrite = entry.canWrite();
            }
            if (allAccessible == true) {
                allAccessible = entry.isAccessible();
            }
        }
        if (allCanWrite == true) {
            flags |= 2;
        }
        flags |= 0;
        flags |= 4;
        flags |= 8;
        if (allAccessible == true) {
            flags |= 16;
        }
        if (allCanSelect == true) {
            flags |= 32;
        }
        
        return flags;
    }

}
