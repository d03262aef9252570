/*
 * Splits a shape's outline with a line. splitByLine flattens the outline into one polygon, and
 * clip keeps the part on one side by testing points with LineSegment.side; it is called once per
 * side with the sign flipped. Points that lie exactly on the line go into both parts, so the two
 * results share the cut edge.
 */
package com.tf.drawing.util;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Plane geometry helpers.
 */
public final class GeometryUtils {

    private GeometryUtils() {
    }

    /**
     * Cuts a shape's outline (taken as one polygon, curves flattened) in two along the line through
     * the segment's points.
     *
     * @return the part on the positive side of the line and the part on the negative side; either
     *         may be empty
     */
    public static Shape[] splitByLine(Shape shape, LineSegment line) {
        List<Point2D> polygon = new ArrayList<Point2D>();
        // A flatness of 0.5 turns curves into straight pieces that stray no more than half a unit
        // from the curve.
        PathIterator it = shape.getPathIterator(null, 0.5);
        double[] c = new double[6];
        while (!it.isDone()) {
            int seg = it.currentSegment(c);
            // Close segments add no point, and every moveto joins the same polygon, so a shape
            // with holes or several sub-paths becomes a single polygon.
            if (seg == PathIterator.SEG_MOVETO || seg == PathIterator.SEG_LINETO) {
                polygon.add(new Point2D.Double(c[0], c[1]));
            }
            it.next();
        }
        // Sign 1 keeps the points where side is positive or 0; sign -1 keeps those where it is
        // negative or 0.
        return new Shape[] { clip(polygon, line, 1), clip(polygon, line, -1) };
    }

    /**
     * Keeps the part of the polygon on one side of the line (Sutherland-Hodgman against one edge).
     */
    private static Shape clip(List<Point2D> polygon, LineSegment line, int sign) {
        Path2D.Double out = new Path2D.Double();
        int n = polygon.size();
        boolean first = true;
        for (int i = 0; i < n; i++) {
            Point2D a = polygon.get(i);
            // Wraps to the first point, so the last edge closes the polygon.
            Point2D b = polygon.get((i + 1) % n);
            double sa = sign * line.side(a.getX(), a.getY());
            double sb = sign * line.side(b.getX(), b.getY());
            // Each edge adds its start point if that point is kept, then the crossing point if the
            // edge crosses the line.
            if (sa >= 0) {
                first = add(out, a.getX(), a.getY(), first);
            }
            if ((sa >= 0) != (sb >= 0) && sa != sb) {
                // t is the fraction along the edge at which the side value reaches 0: sa=2 and
                // sb=-1 give t=2/3.
                double t = sa / (sa - sb);
                first = add(out, a.getX() + t * (b.getX() - a.getX()), a.getY() + t * (b.getY() - a.getY()), first);
            }
        }
        // An empty polygon, or one lying wholly on the other side, adds nothing and leaves an
        // empty path.
        if (!first) {
            out.closePath();
        }
        return out;
    }

    /**
     * Returns false so the caller's first flag clears after the first point; every later point
     * becomes a line segment.
     */
    private static boolean add(Path2D.Double path, double x, double y, boolean first) {
        if (first) {
            path.moveTo(x, y);
        } else {
            path.lineTo(x, y);
        }
        return false;
    }
}
