/*
 * Keeps each document picture once, under an integer blip id, with a count of the shapes that
 * reference it. addBlip registers a picture and release drops a reference, removing the entry when
 * the count runs out. getBlip returns null for an id never added or already released.
 */
package com.tf.drawing;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The pictures of a document, by blip id (from 1), with a reference count each.
 */
public class BlipStore implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One stored picture with its optional digest and its current reference count.
     */
    private static final class Entry implements Serializable {
        private static final long serialVersionUID = 1L;
        Object picture;
        byte[] uid;
        int refCount;
    }

    /**
     * Keyed by blip id; ids need not be contiguous because entries are removed on release.
     */
    private final HashMap<Integer, Entry> blips = new HashMap<Integer, Entry>();

    /**
     * @param index the blip id
     * @param picture the picture data
     * @param uid the picture's digest, or null
     * @param refCount how many shapes use it
     */
    public final void addBlip(int index, Object picture, byte[] uid, int refCount) {
        // Storing under an existing id replaces the old entry and its count.
        Entry e = new Entry();
        e.picture = picture;
        e.uid = uid;
        e.refCount = refCount;
        blips.put(index, e);
    }

    /**
     * @return a new blip id for the picture
     */
    public final int addBlip(Object picture) {
        // The search starts at size + 1 and moves up past ids in use. For example, with ids 1 and
        // 3 stored, it tries 3, finds it taken, and returns 4.
        int index = blips.size() + 1;
        while (blips.containsKey(index)) {
            index++;
        }
        // A new picture starts with one reference and no digest.
        addBlip(index, picture, null, 1);
        return index;
    }

    public final Object getBlip(int index) {
        Entry e = blips.get(index);
        return e == null ? null : e.picture;
    }

    /**
     * Drops one reference; the picture goes when none is left.
     */
    public final void release(int index) {
        Entry e = blips.get(index);
        // An unknown id is ignored. Once the count reaches zero the entry is gone, and a later
        // release of that id does nothing.
        if (e != null && --e.refCount <= 0) {
            blips.remove(index);
        }
    }

    public final int size() {
        return blips.size();
    }
}
