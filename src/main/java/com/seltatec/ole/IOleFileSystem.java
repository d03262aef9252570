/*
 * An opened compound file whose entries are reached from the root storage; close releases it.
 */
package com.seltatec.ole;

import java.io.Closeable;

/**
 * An OLE compound file opened for reading.
 */
public interface IOleFileSystem extends Closeable {

    StorageEntry getRoot();
}
