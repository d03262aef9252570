/*
 * Presents a directory storage through StorageEntry, answering name, class id and lookups from its
 * record and its children list. The list is filled from outside, in the order entries are to be
 * listed.
 */
package com.tf.fastole2;

import com.seltatec.ole.Entry;
import com.seltatec.ole.StorageEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A storage of an OLE compound file over its directory record, with its entries in order.
 */
class StorageNode implements StorageEntry {

    final DirectoryRecord record;
    final List<Entry> children = new ArrayList<Entry>();

    StorageNode(DirectoryRecord record, StorageEntry parent) {
        this.record = record;
    }

    @Override
    public final String getName() {
        return record.name;
    }

    @Override
    public final boolean isStream() {
        return false;
    }

    @Override
    public final byte[] getCLSID() {
        // A record without a class id gives a new 16-byte zero array on each call.
        return record.classId == null ? new byte[16] : record.classId.getBytes();
    }

    @Override
    public final String[] getEntryNames() {
        String[] names = new String[children.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = children.get(i).getName();
        }
        return names;
    }

    /** The entry of the given name; names compare without regard to case, as in OLE. */
    @Override
    public final Entry getEntry(String name) {
        // Scans linearly in list order. If two names differ only in case the first one wins, and a
        // missing name gives null.
        for (Entry e : children) {
            if (e.getName().equalsIgnoreCase(name)) {
                return e;
            }
        }
        return null;
    }
}
