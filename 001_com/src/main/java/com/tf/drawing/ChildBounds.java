package com.tf.drawing;

import java.awt.Rectangle;

/**
 * Bounds of a shape inside a group, in the group's coordinate space.
 */
public class ChildBounds extends RectangularBounds {

    private static final long serialVersionUID = 1L;

    public ChildBounds() {
    }

    public ChildBounds(Rectangle rect) {
        super(rect);
    }

    /**
     * @param shape the child shape
     * @return the rectangle in the group's coordinate space, as held
     */
    @Override
    public Rectangle getRect(IShape shape) {
        return super.getRect(shape);
    }

    /**
     * Maps these bounds from the group's coordinate space onto the group's own rectangle.
     *
     * @param groupShape the group
     * @param groupRect the group's rectangle in its container's coordinates
     */
    public final Rectangle getAbsoluteBounds(IShape groupShape, Rectangle groupRect) {
        CoordinateSpace space = groupShape == null ? null : groupShape.getCoordinateSpace();
        if (space == null) {
            return new Rectangle(rect.x + groupRect.x, rect.y + groupRect.y, rect.width, rect.height);
        }
        return space.transformRectangle(rect, groupRect);
    }

    /**
     * Maps these bounds, given in a space of the group's own size, onto the group's rectangle.
     */
    public final Rectangle getAbsoluteBounds(Rectangle groupRect) {
        return new Rectangle(rect.x + groupRect.x, rect.y + groupRect.y, rect.width, rect.height);
    }
}
