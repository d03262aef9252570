/*
 * Common view of compound-file entries; isStream tells a stream entry from a storage.
 */
package com.seltatec.ole;

/**
 * An entry of an OLE compound file: a storage (a folder) or a stream (a file).
 */
public interface Entry {

    String getName();

    boolean isStream();
}
