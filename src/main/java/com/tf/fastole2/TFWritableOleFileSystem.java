/*
 * Writes an in-memory tree of entries as a compound file. write sets the root's class id, walks
 * the tree depth-first into a fresh POIFSFileSystem, then serializes it to the given stream.
 */
package com.tf.fastole2;

import com.seltatec.ole.Entry;
import com.seltatec.ole.StreamEntry;
import com.seltatec.ole.WritableStorageEntry;

import org.apache.poi.hpsf.ClassID;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An OLE compound file being made. write lays the tree out as a compound file through POI's
 * POIFSFileSystem, each stream with the bytes it had when it was added.
 */
final class TFWritableOleFileSystem implements com.seltatec.ole.WritableOleFileSystem {

    private final OleStorage root;

    TFWritableOleFileSystem(OleStorage root) {
        this.root = root;
    }

    @Override
    public WritableStorageEntry getRoot() {
        return root;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        POIFSFileSystem fs = new POIFSFileSystem();
        try {
            fs.getRoot().setStorageClsid(new ClassID(root.getCLSID(), 0));
            copy(root, fs.getRoot());
            fs.writeFilesystem(out);
        } finally {
            // Runs even when copying or writing fails, so the POI file system is closed in every
            // case.
            fs.close();
        }
    }

    private static void copy(StorageNode from, DirectoryEntry to) throws IOException {
        for (Entry e : from.children) {
            if (e.isStream()) {
                StreamEntry s = (StreamEntry) e;
                // An empty stream gets a zero-length array without asking its binary for bytes.
                byte[] data = s.getSize() > 0 ? s.getBinary().getBytes(0, s.getSize()) : new byte[0];
                to.createDocument(s.getName(), new ByteArrayInputStream(data));
            } else {
                // Every entry that is not a stream must be a StorageNode; anything else fails here
                // with ClassCastException.
                StorageNode storage = (StorageNode) e;
                DirectoryEntry dir = to.createDirectory(storage.getName());
                dir.setStorageClsid(new ClassID(storage.getCLSID(), 0));
                // Each directory exists before its contents are copied into it, so nesting of any
                // depth follows by recursion.
                copy(storage, dir);
            }
        }
    }
}
