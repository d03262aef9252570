/*
 * Builds the affine transform that draws a shape turned and flipped about a centre that the caller
 * gives in drawing coordinates. The rotation and the flip flags come from the shape, and a shape
 * that is neither turned nor flipped gets the identity transform.
 */
package com.tf.drawing.util;

import com.tf.drawing.IShape;

import java.awt.geom.AffineTransform;

/**
 * The turn and flips of a shape as a transform.
 */
public final class ShapeTransforms {

    private ShapeTransforms() {
    }

    /**
     * @param centerX the x of the shape's centre
     * @param centerY the y of the shape's centre
     * @return the transform that turns the shape by its rotation (degrees, clockwise on screen)
     *         and flips it, about its centre
     */
    public static AffineTransform getTransform(IShape shape, float centerX, float centerY) {
        AffineTransform t = new AffineTransform();
        double rotation = shape.getRotation();
        boolean flipH = shape.isFlipH();
        boolean flipV = shape.isFlipV();
        // No rotation and no flip give the identity, so callers can always concatenate the result.
        if (rotation == 0 && !flipH && !flipV) {
            return t;
        }
        // The steps apply to points from last to first: move the centre to the origin, flip,
        // rotate, then move back, so a shape is flipped before it turns.
        t.translate(centerX, centerY);
        if (rotation != 0) {
            t.rotate(Math.toRadians(rotation));
        }
        if (flipH || flipV) {
            // A scale of -1 mirrors across the axis through the centre, and both flags together
            // make a half turn; with centre (50,50) and rotation 90, the point (100,50) goes to
            // (50,100), because y grows downward and positive angles therefore turn clockwise on
            // screen.
            t.scale(flipH ? -1 : 1, flipV ? -1 : 1);
        }
        t.translate(-centerX, -centerY);
        return t;
    }
}
