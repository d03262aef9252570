/*
 * Compound file under construction: entries are added through the writable root, then write
 * serializes the whole file to a stream.
 */
package com.seltatec.ole;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OLE compound file being made; write puts it out whole.
 */
public interface WritableOleFileSystem {

    WritableStorageEntry getRoot();

    void write(OutputStream out) throws IOException;
}
