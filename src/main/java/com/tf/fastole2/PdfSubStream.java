/*
 * Presents one stream entry through StreamEntry. Name and size come from the directory record, and
 * the bytes come from the RoBinary given at construction.
 */
package com.tf.fastole2;

import com.seltatec.io.RoBinary;
import com.seltatec.ole.StorageEntry;
import com.seltatec.ole.StreamEntry;

/**
 * A stream of an OLE compound file over its directory record and its bytes.
 */
final class PdfSubStream implements StreamEntry {

    final DirectoryRecord record;
    private final RoBinary binary;

    PdfSubStream(DirectoryRecord record, StorageEntry parent, RoBinary binary) {
        this.record = record;
        this.binary = binary;
    }

    @Override
    public String getName() {
        return record.name;
    }

    @Override
    public boolean isStream() {
        return true;
    }

    @Override
    public RoBinary getBinary() {
        return binary;
    }

    @Override
    public int getSize() {
        // Returns the size recorded in the directory, not a count of the binary's bytes.
        return record.size;
    }
}
