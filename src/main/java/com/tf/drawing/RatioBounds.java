/*
 * Stores four fractions, one per edge, with value equality and a clone that builds a new instance.
 */
package com.tf.drawing;

import java.io.Serializable;

/**
 * A rectangle given as fractions of another (a picture's crop, a gradient's focus): each edge is
 * the part of the width or height cut from that side.
 */
public class RatioBounds implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** nothing cut off */
    public static final RatioBounds DEFAULT = new RatioBounds();

    /**
     * Left and right are fractions of the width, top and bottom of the height; a left of 0.1 cuts
     * off the first tenth.
     */
    public double left;
    public double top;
    public double right;
    public double bottom;

    public RatioBounds() {
    }

    public RatioBounds(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final boolean isEmpty() {
        // True only when all four edges are exactly zero, which is the state the no-argument
        // constructor leaves.
        return left == 0 && top == 0 && right == 0 && bottom == 0;
    }

    @Override
    public Object clone() {
        return new RatioBounds(left, top, right, bottom);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RatioBounds)) {
            return false;
        }
        RatioBounds o = (RatioBounds) obj;
        return o.left == left && o.top == top && o.right == right && o.bottom == bottom;
    }

    @Override
    public int hashCode() {
        // Multiplication binds before ^, so each edge's hash is weighted by 1, 3, 7 or 11, and
        // bounds with two edges swapped usually hash differently.
        return Double.hashCode(left) ^ Double.hashCode(top) * 3 ^ Double.hashCode(right) * 7 ^ Double.hashCode(bottom) * 11;
    }
}
