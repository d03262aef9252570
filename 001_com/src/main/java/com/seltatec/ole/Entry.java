package com.seltatec.ole;

/**
 * An entry of an OLE compound file: a storage (a folder) or a stream (a file).
 */
public interface Entry {

    String getName();

    boolean isStream();

    /** The storage holding this entry; null for the root. */
    StorageEntry getParent();
}
