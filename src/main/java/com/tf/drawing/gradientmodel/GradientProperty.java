/*
 * Holds one gradient fill's stops and geometry as mutable fields; clone gives a copy whose stop
 * list can be changed on its own.
 */
package com.tf.drawing.gradientmodel;

import com.tf.drawing.GradientColorElement;
import com.tf.drawing.RatioBounds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A gradient fill: its stops and its geometry. path -1 is a linear gradient at angle (degrees,
 * clockwise from the x axis); 0 a circle, 1 a rectangle, 2 the shape's own outline, growing from
 * fillToRect.
 */
public class GradientProperty implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public static final int PATH_LINEAR = -1;
    public static final int PATH_CIRCLE = 0;
    public static final int PATH_RECT = 1;
    public static final int PATH_SHAPE = 2;

    public double angle;
    public int path = PATH_LINEAR;
    public RatioBounds fillToRect;
    public boolean scaled;
    private boolean rotateWithShape = true;
    private List<GradientColorElement> colorList = new ArrayList<GradientColorElement>();

    /**
     * The live list; changes through it alter this gradient.
     */
    public final List<GradientColorElement> getColorList() {
        return colorList;
    }

    public final void setColorList(List<GradientColorElement> colorList) {
        // Keeps the given list itself, so later changes by the caller show here.
        this.colorList = colorList;
    }

    public final void setRotateWithShape(boolean rotateWithShape) {
        this.rotateWithShape = rotateWithShape;
    }

    @Override
    public Object clone() {
        try {
            // super.clone shares fillToRect and the stop elements with the original.
            GradientProperty copy = (GradientProperty) super.clone();
            // A new list, so adding or removing stops on the copy leaves the original's list as it
            // was.
            copy.colorList = new ArrayList<GradientColorElement>(colorList);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Not reached, since the class implements Cloneable.
            throw new InternalError(e.toString());
        }
    }
}
