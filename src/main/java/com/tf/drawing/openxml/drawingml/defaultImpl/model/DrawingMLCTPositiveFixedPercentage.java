/*
 * Holds the value of a tint, shade or alpha transform, a DrawingMLSTPositiveFixedPercentage whose
 * inner value is in 1000ths of a percent.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTPositiveFixedPercentage;

import java.io.Serializable;

/**
 * A colour transform with one value (a:tint, a:shade, a:alpha).
 */
public class DrawingMLCTPositiveFixedPercentage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Left null by PercentTransformHandler when the element has no val.
     */
    public DrawingMLSTPositiveFixedPercentage val;

    public DrawingMLCTPositiveFixedPercentage(DrawingMLSTPositiveFixedPercentage val) {
        this.val = val;
    }
}
