/*
 * Stores ints in an array that doubles when full; size is public and counts the values in use.
 */
package com.tf.common.collection;

/**
 * A growable list of ints.
 */
public final class IntList {

    private int[] values;
    /** The number of values. */
    public int size;

    public IntList() {
        this(16);
    }

    public IntList(int capacity) {
        // The array has at least one slot, so doubling from a capacity of zero still grows it.
        values = new int[Math.max(1, capacity)];
    }

    public void add(int value) {
        // Example: a full 16-slot array grows to 32 slots, and the 16 values are copied over.
        if (size == values.length) {
            int[] grown = new int[values.length * 2];
            System.arraycopy(values, 0, grown, 0, size);
            values = grown;
        }
        values[size++] = value;
    }

    public int get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(index + " of " + size);
        }
        return values[index];
    }

    /**
     * Returns a new array trimmed to size, so later adds don't show in it.
     */
    public int[] toArray() {
        int[] a = new int[size];
        System.arraycopy(values, 0, a, 0, size);
        return a;
    }
}
