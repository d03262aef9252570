/*
 * Finds what part of a shape's picture is cropped and where the picture itself is kept. The crop
 * comes from the shape's blip format, and the picture comes from the blip store of the layout
 * model, reached through the shape's container.
 */
package com.tf.drawing.util;

import com.tf.drawing.BlipFormat;
import com.tf.drawing.DggContainer;
import com.tf.drawing.IShape;
import com.tf.drawing.RatioBounds;
import com.tf.drawing.ShapeContainer;

/**
 * The pictures of shapes.
 */
public final class PictureUtils {

    private PictureUtils() {
    }

    /**
     * @return the part of the shape's picture that is cut off each side
     */
    public static RatioBounds getPictureOptions(IShape shape) {
        BlipFormat blip = shape.getBlipFormat();
        RatioBounds crop = blip == null ? null : blip.getBounds();
        // Shapes without a blip format, or without crop bounds, get RatioBounds.DEFAULT and never
        // null.
        return crop == null ? RatioBounds.DEFAULT : crop;
    }

    /**
     * @return the picture of the blip id in the shape's document, or null
     */
    public static Object getPicture(IShape shape, int blipId) {
        // Ids of 0 and below return before any lookup.
        if (blipId <= 0) {
            return null;
        }
        // Uses the shape's own container; a shape with no container, or a container without a
        // layout model or blip store, gives null.
        ShapeContainer container = shape.getContainer();
        DggContainer dgg = container == null ? null : container.getLayoutModel();
        if (dgg == null || dgg.getBlipStore() == null) {
            return null;
        }
        // What an unknown id gives is decided by the blip store's own lookup.
        return dgg.getBlipStore().getBlip(blipId);
    }
}
