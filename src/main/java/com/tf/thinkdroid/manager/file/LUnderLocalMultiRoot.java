/*
 * Virtual top-level folder over a fixed array of local roots. It presents itself as an existing,
 * non-writable directory "/" with no parent, and all of its listings return the wrapped roots.
 */
package com.tf.thinkdroid.manager.file;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

public class LUnderLocalMultiRoot extends LocalFile implements FileListing {
    private LocalFile[] rootList;

    public LUnderLocalMultiRoot(LocalFile[] roots) {
        // The empty path passed to File is never exposed, because getPath and getName are
        // overridden to return "/".
        super("");
        this.rootList = roots;
    }

    /**
     * The names are each root's getName, in array order.
     */
    public String[] list() {
        final String[] result = new String[rootList.length];
        for (int i = 0; i < rootList.length; i++) {
            result[i] = rootList[i].getName();
        }
        return result;
    }

    public String[] list(FilenameFilter filter) {
        // there is not filtering condition
        final String[] result = new String[rootList.length];
        for (int i = 0; i < rootList.length; i++) {
            result[i] = rootList[i].getName();
        }
        return result;
    }

    /**
     * All listFiles variants ignore the filter and return the very array that was passed to the
     * constructor, not a copy.
     */
    public File[] listFiles(FilenameFilter filter) {
        return rootList;
    }

    public File[] listFiles(FileFilter filter) {
        return rootList;
    }

    public File[] listFiles() {
        return rootList;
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
