/*
 * Pairs a colour with a position. Both fields are public and can be changed directly.
 */
package com.tf.drawing;

import java.io.Serializable;

/**
 * One stop of a gradient: a colour at a position from 0 to 1.
 */
public class GradientColorElement implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public MSOColor color;
    public double position;

    public GradientColorElement(MSOColor color, double position) {
        this.color = color;
        this.position = position;
    }

    public final MSOColor getColor() {
        return color;
    }

    @Override
    public Object clone() {
        // The clone gets the same MSOColor reference, so a change made inside that colour object
        // shows in both stops.
        return new GradientColorElement(color, position);
    }

    @Override
    public String toString() {
        return position + ":" + color;
    }
}
