package com.tf.drawing.openxml.drawingml.im.taghandlers.base;

import com.tf.base.TFLog;

import java.io.Serializable;

/**
 * Holds a hex string of a fixed length. digitCount is two digits per byte, so new HexBinary(3)
 * expects six digits.
 */
public class HexBinary
        implements Serializable
{
    private static final long serialVersionUID = 6321344896303268534L;
    public int digitCount = 0;
    public String value = null;


    /**
     * HexBinary
     * @param byteCount number of bytes; two hex digits are kept per byte
     */
    public HexBinary(int byteCount)
    {
        this.digitCount = byteCount * 2;
    }


    /**
     * getIntValue
     * @return the value parsed as a hexadecimal number
     */
    public final int getIntValue()
    {
        // Throws NumberFormatException while value is still null, or when the digits exceed the
        // int range, e.g. "ffffffff".
        return Integer.parseInt(value, 16);
    }


    /**
     * setValue
     * Shorter values are padded with trailing zeros up to digitCount;
     * longer values are logged and ignored.
     * @param strValue
     */
    public final void setValue(String strValue)
    {
        // A null input keeps whatever value was already held.
        if (strValue == null)
        {
            return;
        }

        if (strValue.length() == digitCount)
        {
            this.value = strValue;
        }
        else if (strValue.length() < digitCount)
        {
            // Padding goes on the right: "ab" with digitCount 6 becomes "ab0000".
            StringBuilder builder = new StringBuilder(strValue);
            int diff = digitCount - strValue.length();
            for (int i = 0; i < diff; ++i)
            {
                builder.append('0');
            }

            this.value = builder.toString();
        }
        else
        {
            // Too-long input leaves value unchanged, which is null if it was never set.
            TFLog.warn(TFLog.Category.DRAWING, "Invalid input value : " + strValue);
        }
    }
}
