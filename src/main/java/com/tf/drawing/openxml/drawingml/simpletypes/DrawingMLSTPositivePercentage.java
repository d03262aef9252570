/*
 * Wraps a DrawingMLSTPercentage parsed from either form, so "150%" stores 150000; unparsable text
 * throws NumberFormatException.
 */
package com.tf.drawing.openxml.drawingml.simpletypes;

import java.io.Serializable;

/**
 * A percentage of 0% or more (ST_PositivePercentage).
 */
public class DrawingMLSTPositivePercentage implements Serializable {

    private static final long serialVersionUID = 1L;

    public DrawingMLSTPercentage value;

    public static DrawingMLSTPositivePercentage parse(String text) {
        DrawingMLSTPositivePercentage ret = new DrawingMLSTPositivePercentage();
        ret.value = DrawingMLSTPercentage.parse(text);
        return ret;
    }
}
