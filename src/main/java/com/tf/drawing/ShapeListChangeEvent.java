/*
 * Carries the shape, its index and the kind of change to a ShapeListListener. Only the added code
 * has a constant; 1 means removed.
 */
package com.tf.drawing;

import java.util.EventObject;

/**
 * A shape was added to (type 0) or removed from (type 1) a shape list at an index.
 */
public class ShapeListChangeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public static final int ADDED = 0;

    public IShape shape;
    public int index;
    public int type;

    public ShapeListChangeEvent(Object source, IShape shape, int index, int type) {
        super(source);
        this.shape = shape;
        this.index = index;
        this.type = type;
    }
}
