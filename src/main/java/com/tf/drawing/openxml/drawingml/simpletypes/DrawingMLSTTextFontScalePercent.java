/*
 * A DrawingMLSTPercentage subtype whose parse returns its own type with the same rules, so "62.5%"
 * stores 62500.
 */
package com.tf.drawing.openxml.drawingml.simpletypes;

/**
 * A percentage of a:normAutofit (ST_TextFontScalePercent), in 1000ths of a percent.
 */
public class DrawingMLSTTextFontScalePercent extends DrawingMLSTPercentage {

    private static final long serialVersionUID = 1L;

    public static DrawingMLSTTextFontScalePercent parse(String text) {
        DrawingMLSTTextFontScalePercent ret = new DrawingMLSTTextFontScalePercent();
        ret.value = parseThousandths(text);
        return ret;
    }
}
