/*
 * Lists a quadratic step's points in order, one control and then the end; parse adds them from
 * pairs of words.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * a:quadBezTo of a path: its control points and end point.
 */
public class DrawingMLCTPath2DQuadBezierTo implements Serializable {

    private static final long serialVersionUID = 1L;

    public final List<DrawingMLCTAdjPoint2D> pts = new ArrayList<DrawingMLCTAdjPoint2D>();
}
