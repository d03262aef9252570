/*
 * Wraps one fixed percentage value for a colour transform, held as given at construction and
 * public afterwards.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTFixedPercentage;

import java.io.Serializable;

/**
 * A colour transform with one value (a:alphaOff).
 */
public class DrawingMLCTFixedPercentage implements Serializable {

    private static final long serialVersionUID = 1L;

    public DrawingMLSTFixedPercentage val;

    public DrawingMLCTFixedPercentage(DrawingMLSTFixedPercentage val) {
        this.val = val;
    }
}
