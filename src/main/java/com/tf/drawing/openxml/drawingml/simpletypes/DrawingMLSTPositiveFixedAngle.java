/*
 * Wraps a DrawingMLSTAngle parsed as an integer in 60000ths of a degree, so "10800000" gives 180
 * degrees; unparsable text throws NumberFormatException.
 */
package com.tf.drawing.openxml.drawingml.simpletypes;

import java.io.Serializable;

/**
 * An angle attribute (ST_PositiveFixedAngle), in 60000ths of a degree.
 */
public class DrawingMLSTPositiveFixedAngle implements Serializable {

    private static final long serialVersionUID = 1L;

    public DrawingMLSTAngle value;

    public static DrawingMLSTPositiveFixedAngle parse(String text) {
        DrawingMLSTPositiveFixedAngle ret = new DrawingMLSTPositiveFixedAngle();
        ret.value = DrawingMLSTAngle.parse(text);
        return ret;
    }
}
