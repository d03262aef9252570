/*
 * Holds child records in the order they were added and searches them by record type, including
 * records inside nested containers.
 */
package com.tf.drawing.filter;

import java.util.ArrayList;

/**
 * An Escher container record and the records in it.
 */
public class MContainer extends MRecord {

    private final ArrayList<MRecord> children = new ArrayList<MRecord>();

    public final void add(MRecord child) {
        children.add(child);
    }

    public final MRecord[] getChildren() {
        // A new array is returned on every call, so changing it does not change the container.
        return children.toArray(new MRecord[children.size()]);
    }

    public final int getChildCount() {
        return children.size();
    }

    /**
     * @return the first record of the type in this container or in the containers in it (depth
     *         first), or null
     */
    public final MRecord findChild(int type) {
        // All direct children are checked before any nested container is entered, so a direct
        // match wins. With children [a container holding a type 7 record, a record of type 7],
        // findChild(7) returns the second child.
        for (MRecord child : children) {
            if (child.type == type) {
                return child;
            }
        }
        for (MRecord child : children) {
            if (child instanceof MContainer) {
                MRecord found = ((MContainer) child).findChild(type);
                if (found != null) {
                    return found;
                }
            }
        }
        // null is also returned for an empty container.
        return null;
    }
}
