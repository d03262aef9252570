/*
 * Holds one arc step: the radii, parsed as coordinates, and the start and sweep angles, parsed as
 * angles; each is a number or a guide name. DrawingML counts angles in 60000ths of a degree, so "A
 * wd2 hd2 0 5400000" sweeps a quarter turn from 0.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTAdjAngle;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTAdjCoordinate;

import java.io.Serializable;

/**
 * a:arcTo of a path: the radii of the ellipse, the start angle and the sweep.
 */
public class DrawingMLCTPath2DArcTo implements Serializable {

    private static final long serialVersionUID = 1L;

    public DrawingMLSTAdjCoordinate wR;
    public DrawingMLSTAdjCoordinate hR;
    public DrawingMLSTAdjAngle stAng;
    public DrawingMLSTAdjAngle swAng;

    public DrawingMLCTPath2DArcTo(String wR, String hR, String stAng, String swAng) {
        this.wR = DrawingMLSTAdjCoordinate.parse(wR);
        this.hR = DrawingMLSTAdjCoordinate.parse(hR);
        this.stAng = DrawingMLSTAdjAngle.parse(stAng);
        this.swAng = DrawingMLSTAdjAngle.parse(swAng);
    }
}
