/*
 * Adapts java.io.File to FileNode so local paths can be browsed. Most methods delegate to File,
 * and getParentEntry wraps the parent path in a new LocalFile. canWrite and isAccessible share one
 * rule: without full storage access, on KitKat or later, a path under one of the extra root paths
 * is allowed only when it also lies under the LocalFile registered for that root path.
 */
package com.tf.thinkdroid.manager.file;

import android.os.Build;

import com.tf.thinkdroid.common.util.DeviceUtils;
import com.tf.thinkdroid.manager.RootFileProvider;

import java.io.File;

public class LocalFile extends File implements FileNode {
    /**
     * Constructs a new {@code File} using the given {@code path}.
     *
     * @param path the path to use to create the file.
     */
    public LocalFile(String path) {
        super(path);
    }

    @Override
    public String getName() {
        return super.getName();
    }

    @Override
    public String getPath() {
        return super.getPath();
    }

    @Override
    public long getLength() {
        return super.length();
    }

    @Override
    public boolean isDirectory() {
        return super.isDirectory();
    }

    @Override
    public FileNode getParentEntry() {
        // Returns null at the top of a path, for example "/" or a single relative name, which ends
        // upward navigation.
        File parent = super.getParentFile();
        if (parent != null) {
            return new LocalFile(parent.getPath());
        }
        return null;
    }

    @Override
    public long getLastModified() {
        return super.lastModified();
    }

    @Override
    public boolean isHidden() {
        return super.isHidden();
    }

    @Override
    public boolean canWrite() {
        boolean writable = super.canWrite();
        // With full storage access, the plain File answer is returned unchanged.
        if (DeviceUtils.hasFullStorageAccess()) {
            return writable;
        }

        // files under an extra root are writable only inside its granted root folder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                RootFileProvider.getExtraRootPaths() != null && RootFileProvider.getExtraRootPaths().size() > 0) {
            String path = getPath();
            // Every matching extra root is checked, so the last match in iteration order that has
            // a registered root decides. Example: path /x/y/z, extra root /x, registered root /x/y
            // gives true; /x/w gives false.
            for (String rootPath : RootFileProvider.getExtraRootPaths()) {
                if (path.startsWith(rootPath)) {
                    LocalFile root = RootFileProvider.getRootFiles().get(rootPath);
                    if (root != null) {
                        if (path.startsWith(root.getPath()) == true) {
                            writable = true;
                        } else {
                            writable = false;
                        }
                    }

                }
            }
        }
        return writable;
    }

    @Override
    public final boolean isAccessible() {
        // Starts as true, so only a path that matches an extra root and lies outside that root's
        // registered folder is reported inaccessible.
        boolean accessible = true;
        if (DeviceUtils.hasFullStorageAccess()) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                RootFileProvider.getExtraRootPaths() != null && RootFileProvider.getExtraRootPaths().size() > 0) {
            String path = getPath();
            for (String rootPath : RootFileProvider.getExtraRootPaths()) {
                if (path.startsWith(rootPath)) {
                    LocalFile root = RootFileProvider.getRootFiles().get(rootPath);
                    if (root != null) {
                        if (path.startsWith(root.getPath()) == true) {
                            accessible = true;
                        } else {
                            accessible = false;
                        }
                    }

                }
            }
        }
        return accessible;
    }

    @Override
    public String getStorageType() {
        // Plain local files report no storage type; the entries listed by LocalRoot override this
        // method.
        return null;
    }
}
