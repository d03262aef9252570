/*
 * Wraps one path command of any type in an Object field, so a path's list can hold all its
 * commands in order.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import java.io.Serializable;

/**
 * One command of a path: a move, line, arc, curve or close.
 */
public class DrawingMLCTPath2DChoice implements Serializable {

    private static final long serialVersionUID = 1L;

    public Object object;

    public DrawingMLCTPath2DChoice(Object object) {
        this.object = object;
    }
}
