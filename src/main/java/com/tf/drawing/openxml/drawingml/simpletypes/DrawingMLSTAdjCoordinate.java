/*
 * Parses a geometry coordinate that is either a number read by DrawingMLSTCoordinate or the name
 * of a guide.
 */
package com.tf.drawing.openxml.drawingml.simpletypes;

import java.io.Serializable;

/**
 * A coordinate of a geometry (ST_AdjCoordinate): a number in EMU or the name of a guide.
 */
public class DrawingMLSTAdjCoordinate implements Serializable {

    private static final long serialVersionUID = 1L;

    /** the number, when it is one */
    public DrawingMLSTCoordinate coordinate;
    /** the guide's name, when it is one */
    public String geomGuideName;

    public static DrawingMLSTAdjCoordinate parse(String text) {
        DrawingMLSTAdjCoordinate ret = new DrawingMLSTAdjCoordinate();
        text = text.trim();
        // When DrawingMLSTCoordinate.parse throws NumberFormatException, the trimmed text, for
        // example "w", becomes the guide name and coordinate stays null.
        try {
            ret.coordinate = DrawingMLSTCoordinate.parse(text);
        } catch (NumberFormatException e) {
            ret.geomGuideName = text;
        }
        return ret;
    }
}
