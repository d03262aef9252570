/*
 * Stores a three-byte value as six hexadecimal digits in a HexBinary, built either from parsed
 * text or from an int.
 */
package com.tf.drawing.openxml.drawingml.simpletypes;

import com.tf.base.TFLog;
import com.tf.drawing.openxml.drawingml.im.taghandlers.base.HexBinary;

import java.io.Serializable;

public class DrawingMLSTHexBinary3
        implements Serializable
{
    private static final long serialVersionUID = -1174826039595779964L;
    public HexBinary value = null;


    /**
     * setFromInt
     * @param intValue
     */
    public final void setFromInt(int intValue)
    {
        // The HexBinary is attached before conversion, so a rejected int leaves value holding a
        // HexBinary whose string is null.
        this.value = new HexBinary(3);
        HexBinary hexBinary = value;
        try
        {
            // Integer.toString gives lowercase digits without leading zeros, so 0xFF00 becomes
            // "ff00" and the loop then prepends zeros to reach "00ff00".
            String strValue = Integer.toString(intValue, 16);
            // Values needing more than six digits, such as 0x1000000, are logged here rather than
            // stored.
            if (strValue.length() > hexBinary.digitCount)
            {
                throw new Exception("Invalid input value");
            }

            String padded = strValue;
            for (int i = 0; i < hexBinary.digitCount - strValue.length(); ++i)
            {
                padded = "0" + padded;
            }

            hexBinary.value = padded;
        }
        catch (Exception e)
        {
            TFLog.warn(TFLog.Category.DRAWING, e.getMessage(), e);
        }
    }


    /**
     * @param text
     * @return
     */
    public static DrawingMLSTHexBinary3 parse(String text)
    {
        DrawingMLSTHexBinary3 ret = new DrawingMLSTHexBinary3();
        ret.value = new HexBinary(3);
        // setValue pads on the right, so "ff" becomes "ff0000", unlike setFromInt, which pads on
        // the left.
        ret.value.setValue(text);
        return ret;
    }
}
