/*
 * Builds java.awt GeneralPath outlines for the fill, stroke and shadow of a shape placed in
 * integer bounds. Each subclass returns null for any part it does not draw, and four shared
 * instances cover rectangle, rounded rectangle, straight line and ellipse, next to ARC_PATH.
 * combinePaths asks for the shadow and then the stroke and hands back a single path, returning the
 * stroke to PathUtils for reuse once it has been merged.
 */
package com.tf.drawing;

import com.tf.common.util.PathUtils;

import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.geom.GeneralPath;
import java.io.Serializable;

/**
 * ShapePath類。
 */
public abstract class ShapePath implements Serializable {
    /** 長方形のpath */
    public static final ShapePath RECTANGLE_PATH = new RectangleImpl();
    /** 丸みを帯びた長方形のpath */
    public static final ShapePath ROUND_RECTANGLE_PATH = new RoundRectangleImpl();
    /** 直線のpath */
    public static final ShapePath LINE_PATH = new LineImpl();
    /** 楕円形のpath */
    public static final ShapePath ELLIPSE_PATH = new EllipseImpl();
    /** arcのpath */
    public static final ArcPath ARC_PATH = new ArcPath();
	
	public abstract GeneralPath getFillPath(final IShape shape, Rectangle bounds);
	public abstract GeneralPath getStrokePath(final IShape shape, Rectangle bounds);
	public abstract GeneralPath getShadowPath(final IShape shape, Rectangle bounds);
	
	/**
	 * When both paths exist, the result is the shadow with the stroke appended as a separate
	 * subpath (connect is false); when one exists, it is that one; when both are null, the result
	 * is null. The returned shadow object is modified in place.
	 */
	public final GeneralPath combinePaths(final IShape shape, Rectangle bounds) {
		GeneralPath shadow = getShadowPath(shape, bounds);
		GeneralPath stroke = getStrokePath(shape, bounds);
		if (shadow != null) {
			if (stroke != null) {
				shadow.append(stroke, false);
				// The stroke's segments now live in shadow, so the stroke is handed back to
				// PathUtils and must not be used after this.
				PathUtils.recycle(stroke);
			}
			return shadow;
		} else {
			return stroke;
		}
	}
	
	/**
	 * RectangleImpl
	 *
	 */
	private static class RectangleImpl extends ShapePath {
	
	    /** @inheritDoc */
	    @Override
	    public final GeneralPath getFillPath(final IShape shape, Rectangle bounds) {
	        // Fill and shadow are each a fresh path over the bounds, and there is no stroke, so
	        // combinePaths returns just the shadow.
	        return PathUtils.createPath(bounds);
	    }
	    
	    /** @inheritDoc */
	    @Override
	    public final GeneralPath getShadowPath(IShape shape, Rectangle bounds) {
	    	return PathUtils.createPath(bounds);
	    }
	    
	    /** @inheritDoc */
	    @Override
	    public final GeneralPath getStrokePath(IShape shape, Rectangle bounds) {
	    	return null;
	    };
	}
	
	/**
	 * RoundRectangleImpl
	 *
	 */
	private static class RoundRectangleImpl extends ShapePath {
        
        /** @inheritDoc */
        @Override
        public final GeneralPath getFillPath(final IShape shape, Rectangle bounds) {
        	CoordinateSpace space = shape.getCoordinateSpace();
        	
        	// Corners scale with the shorter side: the first adjust value is passed to scaleX with
        	// min(width, height) as its reference size.
        	double size = Math.min((double) bounds.width, (double) bounds.height);
        	double value = space.scaleX(shape.getAdjustValue(0), size);
        	// RoundRectangle2D takes the corner arc's width and height, a diameter, so the radius
        	// is doubled; e.g. bounds 100 by 40 and a scaled value of 8 give 16 by 16 arcs,
        	// rounding each corner with radius 8.
        	double radius = value * 2;
        	
        	double arcWidth = radius;
        	double arcHeight = radius;
        	
        	return PathUtils.createPath(new RoundRectangle2D.Double(
				bounds.x, bounds.y, bounds.width, bounds.height, arcWidth, arcHeight));
        }
    
        /** @inheritDoc */
        @Override
        public final GeneralPath getShadowPath(IShape shape, Rectangle bounds) {
        	// The shadow is built by a second call, so it is a separate path object with the same
        	// outline as the fill.
        	return getFillPath(shape, bounds);
        }
        
        /** @inheritDoc */
        @Override
        public final GeneralPath getStrokePath(IShape shape, Rectangle bounds) {
        	return null;
        };
    }
    
    /**
	 * LineImpl
	 *
	 */
	private static class LineImpl extends ShapePath {
        
        /** @inheritDoc */
        @Override
        public final GeneralPath getFillPath(final IShape shape, Rectangle bounds) {
            // A line has no area, so fill and shadow are null and combinePaths returns only the
            // stroke.
            return null;
        }
        
        /** @inheritDoc */
        @Override
        public final GeneralPath getShadowPath(IShape shape, Rectangle bounds) {
        	return null;
        }
        
        /** @inheritDoc */
        @Override
        public final GeneralPath getStrokePath(IShape shape, Rectangle bounds) {
			// A single segment from the top-left corner to the opposite corner, e.g. bounds (10,
			// 20, 30, 40) run from (10, 20) to (40, 60).
			GeneralPath path = PathUtils.createPath();
			
			path.moveTo(bounds.x, bounds.y);
			
			int width = bounds.width;
			int height = bounds.height;
			
			path.lineTo(bounds.x + width, bounds.y + height);
			
			return path;
        };
	}

	
	/**
	 * EllipseImpl
	 *
	 */
	private static class EllipseImpl extends ShapePath {
        
        /** @inheritDoc */
        @Override
        public final GeneralPath getFillPath(final IShape shape, Rectangle bounds) {
        	// The ellipse is inscribed in the bounds; the shadow repeats it, and there is no
        	// stroke.
        	return PathUtils.createPath(new Ellipse2D.Double(bounds.x, bounds.y, bounds.width, bounds.height));
        }
        
        /** @inheritDoc */
        @Override
        public final GeneralPath getShadowPath(IShape shape, Rectangle bounds) {
        	return getFillPath(shape, bounds);
        }
        
        /** @inheritDoc */
        @Override
        public final GeneralPath getStrokePath(IShape shape, Rectangle bounds) {
        	return null;
        };
	}
	
}
