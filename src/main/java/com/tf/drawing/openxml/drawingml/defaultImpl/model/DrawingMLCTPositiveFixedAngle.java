/*
 * Holds the angle of a hue transform; the angle inside val is in 60000ths of a degree, so 5400000
 * is 90 degrees.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTPositiveFixedAngle;

import java.io.Serializable;

/**
 * A colour transform with one value (a:hue).
 */
public class DrawingMLCTPositiveFixedAngle implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null when a:hue had no val attribute.
     */
    public DrawingMLSTPositiveFixedAngle val;

    public DrawingMLCTPositiveFixedAngle(DrawingMLSTPositiveFixedAngle val) {
        this.val = val;
    }
}
