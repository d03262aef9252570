/*
 * Parses a geometry angle that is either an integer or a guide name; only the matching field is
 * filled and the other stays null.
 */
package com.tf.drawing.openxml.drawingml.simpletypes;

import java.io.Serializable;

/**
 * An angle of a geometry (ST_AdjAngle): a number in 60000ths of a degree or the name of a guide.
 */
public class DrawingMLSTAdjAngle implements Serializable {

    private static final long serialVersionUID = 1L;

    /** the number, when it is one */
    public DrawingMLSTAngle angle;
    /** the guide's name, when it is one */
    public String geomGuideName;

    public static DrawingMLSTAdjAngle parse(String text) {
        DrawingMLSTAdjAngle ret = new DrawingMLSTAdjAngle();
        text = text.trim();
        // Text Integer.parseInt rejects, such as "adj1" or a decimal, is stored trimmed as the
        // guide name; null text throws NullPointerException at trim.
        try {
            ret.angle = DrawingMLSTAngle.parse(text);
        } catch (NumberFormatException e) {
            ret.geomGuideName = text;
        }
        return ret;
    }
}
