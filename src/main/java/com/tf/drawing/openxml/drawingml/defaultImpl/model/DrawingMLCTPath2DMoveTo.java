/*
 * Holds the one point a move step goes to, set at construction and public afterwards.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import java.io.Serializable;

/**
 * a:moveTo of a path.
 */
public class DrawingMLCTPath2DMoveTo implements Serializable {

    private static final long serialVersionUID = 1L;

    public DrawingMLCTAdjPoint2D pt;

    public DrawingMLCTPath2DMoveTo(DrawingMLCTAdjPoint2D pt) {
        this.pt = pt;
    }
}
