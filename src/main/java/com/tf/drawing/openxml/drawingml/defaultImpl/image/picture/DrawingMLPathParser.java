/*
 * A list of path segments that PresetGeometryBuilder fills; addSegment appends, so the segments
 * keep the order they were added in.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.image.picture;

import com.tf.drawing.vml.PathSegment;

import java.util.ArrayList;

/**
 * The VML path segments PresetGeometryBuilder turns DrawingML paths into.
 */
final class DrawingMLPathParser extends ArrayList<PathSegment> {

    private static final long serialVersionUID = 1L;

    void addSegment(PathSegment segment) {
        add(segment);
    }
}
