/*
 * Holds a group child's rectangle in the group's space and converts it to absolute coordinates by
 * offsetting with the group's origin.
 */
package com.tf.drawing;

import java.awt.Rectangle;

/**
 * Bounds of a shape inside a group, in the group's coordinate space.
 */
public class ChildBounds extends RectangularBounds {

    private static final long serialVersionUID = 1L;

    public ChildBounds(Rectangle rect) {
        super(rect);
    }

    /**
     * Maps these bounds, given in a space of the group's own size, onto the group's rectangle.
     */
    public final Rectangle getAbsoluteBounds(Rectangle groupRect) {
        // Only the origin moves, and width and height stay as given: child (10, 20, 30, 40) in a
        // group at (100, 200) gives (110, 220, 30, 40).
        return new Rectangle(rect.x + groupRect.x, rect.y + groupRect.y, rect.width, rect.height);
    }
}
