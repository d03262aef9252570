/*
 * Wraps a DrawingMLSTPercentage parsed from either the "50000" or the "50%" form; unparsable text
 * throws NumberFormatException.
 */
package com.tf.drawing.openxml.drawingml.simpletypes;

import java.io.Serializable;

/**
 * A percentage of -100% to 100% (ST_FixedPercentage).
 */
public class DrawingMLSTFixedPercentage implements Serializable {

    private static final long serialVersionUID = 1L;

    public DrawingMLSTPercentage value;

    public static DrawingMLSTFixedPercentage parse(String text) {
        DrawingMLSTFixedPercentage ret = new DrawingMLSTFixedPercentage();
        ret.value = DrawingMLSTPercentage.parse(text);
        return ret;
    }
}
