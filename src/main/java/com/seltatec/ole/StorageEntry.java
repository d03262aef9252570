package com.seltatec.ole;

/**
 * A storage of an OLE compound file, holding streams and storages by name.
 */
public interface StorageEntry extends Entry {

    /** The class id of the storage (16 bytes). */
    byte[] getCLSID();

    /** The names of the entries, in the file's order. */
    String[] getEntryNames();

    /** The entry of the given name, or null. */
    Entry getEntry(String name);
}
