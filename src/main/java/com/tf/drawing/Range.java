/*
 * Holds the two bounds of an adjust handle's movement as public Argument fields, printed as
 * "min,max".
 */
package com.tf.drawing;

import java.io.Serializable;

/**
 * The range an adjust handle may move in, from min to max.
 */
public class Range implements Serializable {

    private static final long serialVersionUID = 1L;

    public Argument min;
    public Argument max;

    public Range(Argument min, Argument max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public String toString() {
        return min + "," + max;
    }
}
