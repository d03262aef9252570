package com.tf.drawing.openxml.drawingml.simpletypes;

import java.io.Serializable;

/**
 * An angle attribute (ST_AdjAngle), in 60000ths of a degree.
 */
public class DrawingMLSTAdjAngle implements Serializable {

    private static final long serialVersionUID = 1L;

    public DrawingMLSTAngle value;

    public static DrawingMLSTAdjAngle parse(String text) {
        DrawingMLSTAdjAngle ret = new DrawingMLSTAdjAngle();
        ret.value = DrawingMLSTAngle.parse(text);
        return ret;
    }
}
