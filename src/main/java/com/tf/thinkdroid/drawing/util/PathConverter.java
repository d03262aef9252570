/*
 * Copies an AWT path into a new Android Path one segment at a time, keeping its winding rule. The
 * Shape overload reads the shape's outline with no transform and passes that iterator on.
 */
package com.tf.thinkdroid.drawing.util;

import android.graphics.Path;

import java.awt.Shape;
import java.awt.geom.PathIterator;

/**
 * Turns the model's AWT geometry into {@link android.graphics.Path}s.
 */
public final class PathConverter {

    private PathConverter() {
    }

    public static Path toAndroidPath(Shape shape) {
        return toAndroidPath(shape.getPathIterator(null));
    }

    public static Path toAndroidPath(PathIterator it) {
        Path path = new Path();
        // Even-odd stays even-odd; nonzero, the only other AWT rule, becomes WINDING.
        path.setFillType(it.getWindingRule() == PathIterator.WIND_EVEN_ODD ? Path.FillType.EVEN_ODD
            : Path.FillType.WINDING);
        // Six floats hold the largest segment, which is a cubic's three points.
        float[] c = new float[6];
        while (!it.isDone()) {
            switch (it.currentSegment(c)) {
            case PathIterator.SEG_MOVETO:
                path.moveTo(c[0], c[1]);
                break;
            case PathIterator.SEG_LINETO:
                path.lineTo(c[0], c[1]);
                break;
            case PathIterator.SEG_QUADTO:
                path.quadTo(c[0], c[1], c[2], c[3]);
                break;
            case PathIterator.SEG_CUBICTO:
                path.cubicTo(c[0], c[1], c[2], c[3], c[4], c[5]);
                break;
            case PathIterator.SEG_CLOSE:
                path.close();
                break;
            // A segment kind not listed adds nothing to the path.
            default:
                break;
            }
            // The iterator moves on after every segment, whatever its kind.
            it.next();
        }
        return path;
    }
}
