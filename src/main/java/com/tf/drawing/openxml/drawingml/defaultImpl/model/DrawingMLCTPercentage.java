/*
 * Holds one colour transform value of type DrawingMLSTPercentage, in 1000ths of a percent, so
 * 50000 stands for 50%.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTPercentage;

import java.io.Serializable;

/**
 * A colour transform with one value (a:sat, a:lum, a:red … and their Off and Mod forms).
 */
public class DrawingMLCTPercentage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null when the element had no val attribute, as ChannelTransformHandler builds it.
     */
    public DrawingMLSTPercentage val;

    public DrawingMLCTPercentage(DrawingMLSTPercentage val) {
        this.val = val;
    }
}
