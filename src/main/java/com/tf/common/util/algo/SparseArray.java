/*
 * Maps int keys to values through two parallel arrays kept sorted by key. Lookups use binary
 * search over the first mSize slots, and put and removeAt shift entries to keep the arrays sorted.
 * The arrays double when full and never shrink. Removals are compacted at once, so mGarbage stays
 * false and gc has nothing to do.
 */
package com.tf.common.util.algo;

import java.util.Arrays;

/**
 * A map from int mKeys to mValues, kept as two sorted arrays (as Android's SparseArray).
 */
public class SparseArray<E> implements Cloneable {

    /**
     * Sorted ascending in slots 0 to mSize-1; slots past mSize hold leftover keys and must not be
     * searched.
     */
    public int[] mKeys;
    /**
     * Slot i holds the value of mKeys[i]; slots from mSize on are nulled so they keep no objects
     * alive.
     */
    public Object[] mValues;
    public int mSize;
    /** Set while removals wait to be compacted; this array compacts at once, so it stays false. */
    public boolean mGarbage;

    public SparseArray() {
        this(10);
    }

    public SparseArray(int initialCapacity) {
        // The capacity is at least 1, so doubling in insert never stays at 0.
        mKeys = new int[Math.max(1, initialCapacity)];
        mValues = new Object[mKeys.length];
    }

    @Override
    @SuppressWarnings("unchecked")
    public SparseArray<E> clone() {
        try {
            SparseArray<E> c = (SparseArray<E>) super.clone();
            // The arrays are copied so the clone can change on its own, but the values themselves
            // are shared with the original.
            c.mKeys = mKeys.clone();
            c.mValues = mValues.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public E get(int key) {
        return get(key, null);
    }

    @SuppressWarnings("unchecked")
    public E get(int key, E valueIfKeyNotFound) {
        // The search is limited to mSize, because the stale keys beyond it are not sorted with the
        // rest.
        int i = Arrays.binarySearch(mKeys, 0, mSize, key);
        return i < 0 ? valueIfKeyNotFound : (E) mValues[i];
    }

    public void delete(int key) {
        int i = Arrays.binarySearch(mKeys, 0, mSize, key);
        if (i >= 0) {
            removeAt(i);
        }
    }

    public void remove(int key) {
        delete(key);
    }

    public void removeAt(int index) {
        // Entries after index move one slot left; index must be below mSize, since nothing checks
        // it.
        System.arraycopy(mKeys, index + 1, mKeys, index, mSize - index - 1);
        System.arraycopy(mValues, index + 1, mValues, index, mSize - index - 1);
        mSize--;
        // Clears the freed last slot so it no longer holds its value.
        mValues[mSize] = null;
    }

    public void put(int key, E value) {
        int i = Arrays.binarySearch(mKeys, 0, mSize, key);
        if (i >= 0) {
            mValues[i] = value;
            return;
        }
        // For a missing key binarySearch returns minus the insertion point minus one, and ~i
        // recovers that point: with keys [2,5], key 4 gives -2 and ~(-2) is 1.
        insert(~i, key, value);
    }

    private void insert(int index, int key, E value) {
        // A full array doubles, for example from 10 to 20 slots.
        if (mSize == mKeys.length) {
            int n = mKeys.length * 2;
            mKeys = Arrays.copyOf(mKeys, n);
            mValues = Arrays.copyOf(mValues, n);
        }
        // Entries from index onward move one slot right to make room.
        System.arraycopy(mKeys, index, mKeys, index + 1, mSize - index);
        System.arraycopy(mValues, index, mValues, index + 1, mSize - index);
        mKeys[index] = key;
        mValues[index] = value;
        mSize++;
    }

    /** Compacts removals still pending (none: removals compact at once). */
    public void gc() {
        mGarbage = false;
    }

    public int size() {
        return mSize;
    }

    public int keyAt(int index) {
        return mKeys[index];
    }

    @SuppressWarnings("unchecked")
    public E valueAt(int index) {
        return (E) mValues[index];
    }

    public void clear() {
        // Only the used slots are nulled; the arrays keep their size.
        Arrays.fill(mValues, 0, mSize, null);
        mSize = 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < mSize; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(mKeys[i]).append('=').append(mValues[i]);
        }
        return sb.append('}').toString();
    }
}
