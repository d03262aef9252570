/*
 * Wraps a DrawingMLSTAngle parsed from text; surrounding spaces are trimmed, and anything else
 * Integer.parseInt rejects throws NumberFormatException.
 */
package com.tf.drawing.openxml.drawingml.simpletypes;

import java.io.Serializable;

/**
 * An angle attribute (ST_FixedAngle), in 60000ths of a degree.
 */
public class DrawingMLSTFixedAngle implements Serializable {

    private static final long serialVersionUID = 1L;

    public DrawingMLSTAngle value;

    public static DrawingMLSTFixedAngle parse(String text) {
        DrawingMLSTFixedAngle ret = new DrawingMLSTFixedAngle();
        ret.value = DrawingMLSTAngle.parse(text);
        return ret;
    }
}
