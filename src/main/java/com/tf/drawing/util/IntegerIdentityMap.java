/*
 * Gives objects dense integer keys from 0 in the order they are first seen. A list serves lookups
 * from key to object and an identity map serves lookups from object to key, and add always updates
 * the two together.
 */
package com.tf.drawing.util;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Objects numbered from 0 in the order they are added, found by number or, by identity, by
 * object.
 */
public class IntegerIdentityMap<T> {

    private final List<T> values = new ArrayList<T>();
    /**
     * Identity, not equals: two equal but distinct objects get different keys.
     */
    private final IdentityHashMap<T, Integer> keys = new IdentityHashMap<T, Integer>();

    /**
     * @return the number of the object, adding it when new
     */
    public final int add(T value) {
        // Adding an object that is already present returns its old key and changes nothing.
        Integer key = keys.get(value);
        if (key != null) {
            return key.intValue();
        }
        values.add(value);
        // Each new key is the object's position in the list, so keys stay contiguous; nothing is
        // ever removed.
        keys.put(value, values.size() - 1);
        return values.size() - 1;
    }

    public final T get(int key) {
        // Keys out of range, negative ones included, give null instead of failing.
        return key >= 0 && key < values.size() ? values.get(key) : null;
    }

    /**
     * @return the number of the object, adding it when new
     */
    public final int keyOf(T value) {
        // Looking up an unknown object adds it, so keyOf also grows the map.
        return add(value);
    }

    public final int size() {
        return values.size();
    }
}
