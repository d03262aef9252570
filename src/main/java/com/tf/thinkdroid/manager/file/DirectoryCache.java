/*
 * Keeps cached directory listings keyed by path alongside a list of recently used paths. Each
 * removal drops a path from both collections, so a path never stays in one after leaving the
 * other.
 */
package com.tf.thinkdroid.manager.file;

import java.util.ArrayList;
import java.util.HashMap;

public final class DirectoryCache {
    protected HashMap<String, ArrayList<FileNode>> entriesByPath;
    protected ArrayList<String> recentPaths;

    public DirectoryCache() {
        // The capacity of 10 is only an initial size; nothing in this class caps how many paths
        // the list holds.
        recentPaths = new ArrayList<String>(10);
        entriesByPath = new HashMap<String, ArrayList<FileNode>>();
    }
    
    public final void clearAll() {
        recentPaths.clear();
        entriesByPath.clear();
    }
    
    public final void removePath(String path) {
        entriesByPath.remove(path);
        recentPaths.remove(path);
    }

    /**
     * Only the first two entries are used, so paths needs at least two.
     */
    public final void removeFirstTwo(String[] paths) {
        // Indexes 0 and 1 are read without a length check, and any entries after them are ignored.
        for (int i = 0; i < 2; i++) {
            String requestPath = paths[i];
            entriesByPath.remove(requestPath);
            recentPaths.remove(requestPath);
        }
    }
}
