/*
 * Holds the value of an alphaMod or hueMod transform; the wrapped percentage is in 1000ths of a
 * percent, so 200000 is 200%.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTPositivePercentage;

import java.io.Serializable;

/**
 * A colour transform with one value (a:alphaMod, a:hueMod).
 */
public class DrawingMLCTPositivePercentage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null when the element had no val attribute.
     */
    public DrawingMLSTPositivePercentage val;

    public DrawingMLCTPositivePercentage(DrawingMLSTPositivePercentage val) {
        this.val = val;
    }
}
