/*
 * Exposes an opened compound file through IOleFileSystem. getRoot hands out a storage tree that
 * was built beforehand, and close shuts the file handles that every reading thread opened through
 * the shared PerThreadData.
 */
package com.tf.fastole2;

import com.seltatec.ole.IOleFileSystem;
import com.seltatec.ole.StorageEntry;

/**
 * An OLE compound file opened for reading: its tree of entries and its open file.
 */
final class OleFileSystem implements IOleFileSystem {

    private final StorageNode root;
    private final PerThreadData data;

    OleFileSystem(StorageNode root, PerThreadData data) {
        this.root = root;
        this.data = data;
    }

    @Override
    public StorageEntry getRoot() {
        return root;
    }

    @Override
    public void close() {
        data.close();
    }
}
