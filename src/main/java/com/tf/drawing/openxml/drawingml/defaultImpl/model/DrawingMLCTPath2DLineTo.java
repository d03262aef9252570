/*
 * Holds the one point a line step runs to, set at construction and public afterwards.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import java.io.Serializable;

/**
 * a:lnTo of a path.
 */
public class DrawingMLCTPath2DLineTo implements Serializable {

    private static final long serialVersionUID = 1L;

    public DrawingMLCTAdjPoint2D pt;

    public DrawingMLCTPath2DLineTo(DrawingMLCTAdjPoint2D pt) {
        this.pt = pt;
    }
}
