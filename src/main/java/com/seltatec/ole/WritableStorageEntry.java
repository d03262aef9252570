/*
 * Storage that can be built up with new child storages and streams, copies of entries from another
 * compound file, and a class id.
 */
package com.seltatec.ole;

import com.seltatec.io.RoBinary;

/**
 * A storage of an OLE compound file being made.
 */
public interface WritableStorageEntry extends StorageEntry {

    void setCLSID(byte[] classId);

    WritableStorageEntry addStorageEntry(String name, byte[] clsid);

    /**
     * The new stream's bytes come from buf, and it is returned for further use.
     */
    StreamEntry addStreamEntry(String streamName, RoBinary buf);

    /** Adds a copy of the storage with all it holds. */
    WritableStorageEntry copyStorageFrom(StorageEntry sourceStorage);

    StreamEntry copyStreamFrom(StreamEntry sourceStream);
}
