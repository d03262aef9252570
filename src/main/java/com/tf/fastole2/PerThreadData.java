package com.tf.fastole2;

import com.seltatec.io.BinarySource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * The open file of an OLE compound file, one handle and one block cache (a Slot) for each thread
 * that reads it.
 */
final class PerThreadData {

    /** The blocks of one stream last loaded by a thread. */
    static final class Slot {
        VirtualStream owner;
        int firstBlock = -1;
        int lastBlock = -1;
        int length;
        byte[] buffer;
        RandomAccessFile source;
    }

    final File file;
    BinarySource session;
    private final List<Slot> slots = new ArrayList<Slot>();
    private final ThreadLocal<Slot> slot = new ThreadLocal<Slot>() {
        @Override
        protected Slot initialValue() {
            Slot s = new Slot();
            try {
                s.source = new RandomAccessFile(file, "r");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            synchronized (slots) {
                slots.add(s);
            }
            return s;
        }
    };

    PerThreadData(File file) {
        this.file = file;
    }

    Slot getSlot() {
        return slot.get();
    }

    /** Closes the file handles of every thread. */
    void close() {
        synchronized (slots) {
            for (Slot s : slots) {
                try {
                    s.source.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
            slots.clear();
        }
        slot.remove();
    }
}
