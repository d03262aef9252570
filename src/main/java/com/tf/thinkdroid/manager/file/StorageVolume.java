/*
 * A plain holder whose public fields are set as given, with no checks, and may be changed later by
 * any holder of the object.
 */
package com.tf.thinkdroid.manager.file;

import java.io.File;

/**
 * One storage root listed by LocalRoot: its folder, the label shown for it, and whether it is an
 * extra (removable) volume rather than the internal storage.
 */
public class StorageVolume {
    public File root;
    public String name;
    public boolean extra;

    public StorageVolume(File root, String name, boolean extra) {
        this.root = root;
        this.name = name;
        this.extra = extra;
    }
}
