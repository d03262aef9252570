/*
 * Holds a DrawingML coordinate as a whole number of EMUs and converts it to twips on request.
 */
package com.tf.drawing.openxml.drawingml.simpletypes;

import com.tf.drawing.openxml.vml.im.CSS2UnitValue;

import java.io.Serializable;

public class DrawingMLSTCoordinate 
        implements Serializable
{
    private static final long serialVersionUID = -5108728015756790779L;
    public Long value = null;


    /**
     * getFloatValue
     * 
     * @return the EMU value converted to twips
     */
    public final float getFloatValue()
    {
        // With EMU as the unit, 914400 EMU (one inch) becomes 914400 / 635 = 1440 twips.
        return CSS2UnitValue.toTwips(Double.toString(value), CSS2UnitValue.Unit.emu);
    }


    /**
     * @param text
     * @return
     */
    public static DrawingMLSTCoordinate parse(String text)
    {
        DrawingMLSTCoordinate ret = new DrawingMLSTCoordinate();
        // Text with a fraction, a unit suffix or surrounding spaces makes Long.parseLong throw
        // NumberFormatException.
        ret.value = Long.parseLong(text);
        return ret;
    }
}
