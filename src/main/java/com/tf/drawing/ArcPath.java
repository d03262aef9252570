package com.tf.drawing;

import com.tf.common.util.PathUtils;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.GeneralPath;

/**
 * Arc auto shape built from adjust values 0 and 1: filled as a pie, stroked as an open arc.
 */
public class ArcPath extends ShapePath {
    /**
     * Gets the fill path for this auto shape.
     */
    @Override
    public final GeneralPath getFillPath(IShape shape, Rectangle hintSize) {
        // arc type 2: pie
        return buildArcPath(shape, hintSize, 2);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final GeneralPath getStrokePath(IShape shape, Rectangle hintSize) {
        // arc type 0: open
        return buildArcPath(shape, hintSize, 0);
    }
    
    private static GeneralPath buildArcPath(IShape shape, Rectangle hintSize, int type) {
        // compute start/end angles
        int startAngle = shape.getAdjustValue(0);
        // Example: adjust value 5898240 / 65536 is 90 degrees. Start 90 and end 0 give an extent
        // of (0 - 90 + 360) % 360 = 270. Equal angles give an extent of 0.
        int endAngle = shape.getAdjustValue(1);

        // convert the Q16 fixed-point angles to degrees and normalize them to be between 0 and 360
        double startInR = (startAngle / 65536.0 + 360) % 360;
        double endInR = (endAngle / 65536.0 + 360) % 360;
        
        // compute the degree difference between starting and end point (positive)
        double extentInR = (endInR - startInR + 360) % 360;

        // build shape in standardized size
        int w = 43200;
        int h = w;

        Rectangle stdField = new Rectangle(0, 0, w, h);
        // Arc2D measures angles counterclockwise, so negating start and extent makes the arc sweep
        // clockwise on screen.
        Arc2D.Double arc2d = new Arc2D.Double(stdField, -startInR, -extentInR, 2);

        Rectangle bounds = arc2d.getBounds();
        Rectangle2D bounds2d = arc2d.getBounds2D();
        int spaceWidth = (int) Math.round(bounds2d.getWidth());
        int spaceHeight = (int) Math.round(bounds2d.getHeight());
        CoordinateSpace space = new CoordinateSpace(0.0, 0.0, spaceWidth, spaceHeight);

        // move the exact bounds of the arc to the origin of the coordinate space
        AffineTransform trans = new AffineTransform();
        trans.translate(-bounds2d.getX(), -bounds2d.getY());
        arc2d.setArcType(type);
        GeneralPath p = PathUtils.createPath(arc2d);
        p.transform(trans);
        GeneralPath path = space.transformPath(p, hintSize);
        // The pooled path is released only after mapPath has built the result from it.
        PathUtils.recycle(p);
        return path;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final GeneralPath getShadowPath(IShape shape, Rectangle hintSize) {
        // Arcs give no shadow path; callers receive null.
        return null;
    }
}
