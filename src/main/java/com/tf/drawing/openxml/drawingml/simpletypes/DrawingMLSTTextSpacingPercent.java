/*
 * A DrawingMLSTPercentage subtype whose parse returns its own type with the shared rules, so "20%"
 * stores 20000.
 */
package com.tf.drawing.openxml.drawingml.simpletypes;

/**
 * A percentage of a:normAutofit (ST_TextSpacingPercent), in 1000ths of a percent.
 */
public class DrawingMLSTTextSpacingPercent extends DrawingMLSTPercentage {

    private static final long serialVersionUID = 1L;

    public static DrawingMLSTTextSpacingPercent parse(String text) {
        DrawingMLSTTextSpacingPercent ret = new DrawingMLSTTextSpacingPercent();
        ret.value = parseThousandths(text);
        return ret;
    }
}
