/*
 * Virtual top-level folder built from storage volumes. Like the multi-root wrapper, it presents
 * itself as an existing, non-writable directory "/" with no parent. listFiles builds a new
 * VirtualLocalRootFile for each volume, using the volume root's path and the volume's name, and
 * tagged as extra or internal storage.
 */
package com.tf.thinkdroid.manager.file;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

public class LocalRoot extends LocalFile implements FileListing {
    private StorageVolume[] rootList;

    public LocalRoot(StorageVolume[] rootList) {
        super("");
        this.rootList = rootList;
    }

    /**
     * Returns the volume names in array order, not names read from disk.
     */
    public String[] list() {
        final String[] result = new String[rootList.length];
        for (int i = 0; i < rootList.length; i++) {
            result[i] = rootList[i].name;
        }
        return result;
    }

    public String[] list(FilenameFilter filter) {
        // there is not filtering condition
        final String[] result = new String[rootList.length];
        for (int i = 0; i < rootList.length; i++) {
            result[i] = rootList[i].name;
        }
        return result;
    }

    /**
     * The filtered variants ignore the filter and delegate to listFiles.
     */
    public File[] listFiles(FilenameFilter filter) {
        return listFiles();
    }

    public File[] listFiles(FileFilter filter) {
        return listFiles();
    }

    public File[] listFiles() {
        // New wrapper objects are built on every call, so two calls never return the same
        // instances.
        LocalFile[] result = new LocalFile[rootList.length];
        for (int i = 0; i < rootList.length; i++) {
            final StorageVolume volume = rootList[i];
            File root = rootList[i].root;
            result[i] = new VirtualLocalRootFile(root.getPath(), rootList[i].name) {
                @Override
                public final String getStorageType() {
                    // The captured volume decides the type: "extra" when its extra flag is set,
                    // otherwise "internal".
                    if(volume.extra) return "extra";
                    return "internal";
                }
            };
        }
        return result;
    }

    @Override
    public final FileNode getParentEntry() {
        return null;
    }

    // override file method
    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public String getName() {
        return "/";
    }

    @Override
    public String getParent() {
        return null;
    }

    @Override
    public String getPath() {
        return "/";
    }

    @Override
    public boolean isDirectory() {
        return true;
    }
}
