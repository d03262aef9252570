/*
 * Base class for a shape's position, with one abstract method that turns the stored form into a
 * rectangle and a shallow clone.
 */
package com.tf.drawing;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 * Where a shape lies. The host document decides the unit and the anchor (a slide works in
 * master units, a sheet anchors to cells); {@link #getRect(IShape)} gives the plain rectangle.
 */
public abstract class ShapeBounds implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * @param shape the shape these bounds belong to
     * @return the rectangle of the shape in its container's coordinates
     */
    public abstract Rectangle getRect(IShape shape);

    @Override
    public Object clone() {
        try {
            // This clone is shallow, so a subclass holding mutable fields must replace them in its
            // own clone, as RectangularBounds does with its rectangle.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
