/*
 * One path point whose two coordinates are parsed from text when it is built; each is a number or
 * a guide name, as DrawingMLSTAdjCoordinate reads it.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTAdjCoordinate;

import java.io.Serializable;

/**
 * A point of a path (a:pt): two coordinates, numbers or guide names.
 */
public class DrawingMLCTAdjPoint2D implements Serializable {

    private static final long serialVersionUID = 1L;

    public DrawingMLSTAdjCoordinate x;
    public DrawingMLSTAdjCoordinate y;

    public DrawingMLCTAdjPoint2D(String x, String y) {
        this.x = DrawingMLSTAdjCoordinate.parse(x);
        this.y = DrawingMLSTAdjCoordinate.parse(y);
    }
}
