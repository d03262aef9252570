/*
 * Builds the root of local browsing from the primary external storage and every mounted removable
 * volume. It keeps three views of that result in static fields: the volume array, the removable
 * paths, and a root folder per removable path. getRootFile rebuilds all three on each call. The
 * getters only read the last result, and relabelInternalRoot renames the internal volume in place.
 */
package com.tf.thinkdroid.manager;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.LocalFile;
import com.tf.thinkdroid.manager.file.LocalRoot;
import com.tf.thinkdroid.manager.file.StorageVolume;
import com.tf.thinkdroid.manager.file.VirtualLocalRootFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The storage roots of the file manager: the internal storage and any removable volumes. The root
 * of every local listing is a LocalRoot over these volumes; the internal one is labelled with the
 * internal_storage string of the current locale.
 */
public final class RootFileProvider {

    /**
     * getRootFile replaces all three together, and they stay null until its first call.
     */
    private static StorageVolume[] volumes;
    private static ArrayList<String> extraRootPaths;
    private static HashMap<String, LocalFile> rootFiles;

    private RootFileProvider() {
    }

    /**
     * Reads the volumes again, so volumes mounted or removed since the last call are seen.
     */
    public static synchronized FileNode getRootFile(Context context) {
        ArrayList<StorageVolume> list = new ArrayList<StorageVolume>();
        ArrayList<String> extras = new ArrayList<String>();
        HashMap<String, LocalFile> files = new HashMap<String, LocalFile>();

        // The internal volume always comes first and is never marked extra.
        File internal = Environment.getExternalStorageDirectory();
        list.add(new StorageVolume(internal, context.getString(R.string.internal_storage), false));

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm != null) {
            for (android.os.storage.StorageVolume v : sm.getStorageVolumes()) {
                File dir = v.getDirectory();
                // This skips volumes with no directory, non-removable ones, one equal to the
                // internal folder, and any that are not mounted.
                if (dir == null || !v.isRemovable() || dir.equals(internal)
                        || !Environment.MEDIA_MOUNTED.equals(v.getState())) {
                    continue;
                }
                String label = v.getDescription(context);
                // A volume with no description is listed under its folder's name.
                list.add(new StorageVolume(dir, label != null ? label : dir.getName(), true));
                extras.add(dir.getPath());
                files.put(dir.getPath(), new VirtualLocalRootFile(dir.getPath(), label));
            }
        }
        // New lists are built first and swapped in at the end, so an exception midway leaves the
        // last result in place.
        volumes = list.toArray(new StorageVolume[list.size()]);
        extraRootPaths = extras;
        rootFiles = files;
        return new LocalRoot(volumes);
    }

    /**
     * Paths of the extra (removable) roots, or null before the roots were first read.
     */
    public static List<String> getExtraRootPaths() {
        return extraRootPaths;
    }

    /**
     * The root folder of each extra root, by its path.
     */
    public static HashMap<String, LocalFile> getRootFiles() {
        if (rootFiles == null) {
            // Before the first read, each call hands back a new empty map.
            return new HashMap<String, LocalFile>();
        }
        return rootFiles;
    }

    /**
     * Gives the internal volume the label of the current locale (after a locale change).
     */
    public static synchronized void relabelInternalRoot(Context context) {
        // When nothing has been read yet, a full read labels the internal volume anyway.
        if (volumes == null) {
            getRootFile(context);
            return;
        }
        for (StorageVolume v : volumes) {
            if (!v.extra) {
                v.name = context.getString(R.string.internal_storage);
            }
        }
    }
}
