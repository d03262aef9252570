/*
 * Holds a DrawingML positive coordinate as a whole number of EMUs and converts it to twips on
 * request.
 */
package com.tf.drawing.openxml.drawingml.simpletypes;

import com.tf.drawing.openxml.vml.im.CSS2UnitValue;

import java.io.Serializable;

public class DrawingMLSTPositiveCoordinate
        implements Serializable
{
    private static final long serialVersionUID = -4911394745798516410L;
    public Long value = null;


    /**
     * 
     * @return the EMU value converted to twips
     */
    public final float getFloatValue()
    {
        // EMU divided by 635 gives twips, because 914400 EMU and 1440 twips both equal one inch,
        // so 635 EMU is exactly 1 twip.
        return CSS2UnitValue.toTwips(Double.toString(value), CSS2UnitValue.Unit.emu);
    }


    /**
     * 
     * @param text
     * @return
     */
    public static DrawingMLSTPositiveCoordinate parse(String text)
    {
        DrawingMLSTPositiveCoordinate ret = new DrawingMLSTPositiveCoordinate();
        ret.value = Long.parseLong(text);
        return ret;
    }
}
