/*
 * Wraps a DrawingMLSTPercentage parsed from "75000" or "75%", both stored as 75000; unparsable
 * text throws NumberFormatException.
 */
package com.tf.drawing.openxml.drawingml.simpletypes;

import java.io.Serializable;

/**
 * A percentage of 0 to 100% (ST_PositiveFixedPercentage).
 */
public class DrawingMLSTPositiveFixedPercentage implements Serializable {

    private static final long serialVersionUID = 1L;

    public DrawingMLSTPercentage value;

    public static DrawingMLSTPositiveFixedPercentage parse(String text) {
        DrawingMLSTPositiveFixedPercentage ret = new DrawingMLSTPositiveFixedPercentage();
        ret.value = DrawingMLSTPercentage.parse(text);
        return ret;
    }
}
