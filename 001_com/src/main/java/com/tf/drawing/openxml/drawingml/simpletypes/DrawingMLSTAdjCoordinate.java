package com.tf.drawing.openxml.drawingml.simpletypes;

import java.io.Serializable;

/**
 * A coordinate of a geometry (ST_AdjCoordinate): a number in EMU or the name of a guide.
 */
public class DrawingMLSTAdjCoordinate implements Serializable {

    private static final long serialVersionUID = 1L;

    /** the number, when it is one */
    public Long value;
    /** the guide's name, when it is one */
    public String guide;

    public static DrawingMLSTAdjCoordinate parse(String text) {
        DrawingMLSTAdjCoordinate ret = new DrawingMLSTAdjCoordinate();
        try {
            ret.value = Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            ret.guide = text.trim();
        }
        return ret;
    }
}
