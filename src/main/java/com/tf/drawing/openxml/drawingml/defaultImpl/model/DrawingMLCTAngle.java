/*
 * Wraps one angle value, held as given at construction and public afterwards.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTAngle;

import java.io.Serializable;

/**
 * A colour transform with one value (a:hueOff).
 */
public class DrawingMLCTAngle implements Serializable {

    private static final long serialVersionUID = 1L;

    public DrawingMLSTAngle val;

    public DrawingMLCTAngle(DrawingMLSTAngle val) {
        this.val = val;
    }
}
