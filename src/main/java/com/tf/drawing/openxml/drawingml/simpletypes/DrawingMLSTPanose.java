/*
 * Parses a PANOSE font classification string into a ten-byte, twenty-digit HexBinary.
 */
package com.tf.drawing.openxml.drawingml.simpletypes;

import com.tf.base.TFLog;
import com.tf.drawing.openxml.drawingml.im.taghandlers.base.HexBinary;

import java.io.Serializable;

public class DrawingMLSTPanose
        implements Serializable
{
    private static final long serialVersionUID = -1522082536881185649L;
    private HexBinary value = null;


    /**
     * @param text
     * @return
     */
    public static DrawingMLSTPanose parse(String text)
    {
        HexBinary hexBinary = new HexBinary(10);
        // Shorter text is padded with trailing zeros to twenty digits; longer text is logged and
        // ignored, which leaves the stored HexBinary with a null string.
        hexBinary.setValue(text);

        DrawingMLSTPanose ret = new DrawingMLSTPanose();
        try
        {
            if (hexBinary.digitCount / 2 != 10)
            {
                throw new Exception("Invalid input value");
            }
            ret.value = hexBinary;
        }
        catch (Exception e)
        {
            TFLog.warn(TFLog.Category.DRAWING, e.getMessage(), e);
        }
        return ret;
    }
}
