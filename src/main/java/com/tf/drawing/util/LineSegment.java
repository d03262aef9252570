/*
 * Holds a line through two mutable points and tells which side of it a point lies on;
 * GeometryUtils uses this to split outlines.
 */
package com.tf.drawing.util;

import java.awt.geom.Point2D;

/**
 * A line through two points.
 */
public class LineSegment {

    public Point2D p0;
    public Point2D p1;

    public LineSegment(Point2D p0, Point2D p1) {
        this.p0 = p0;
        this.p1 = p1;
    }

    /**
     * @return which side of the line the point lies on: positive, negative, or 0 on the line
     */
    public final double side(double x, double y) {
        // Cross product of the direction with the offset from p0: with p0 (0,0) and p1 (10,0), the
        // point (3,2) gives 10*2 - 0*3 = 20, which is positive; the value grows with distance from
        // the line, and equal p0 and p1 make it 0 for every point.
        return (p1.getX() - p0.getX()) * (y - p0.getY()) - (p1.getY() - p0.getY()) * (x - p0.getX());
    }
}
