/*
 * Reads red, green and blue as hue, saturation and luminance, as RGBtoHSL left them. It converts
 * them with ColorSpaceUtil.hslToRgb and writes the first three results back in place, leaving
 * alpha untouched. It holds no state, so all instances are equal.
 */
package com.tf.drawing.color.operations;

import com.tf.base.TFLog;

public class HSLtoRGB implements IColorOperation {

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public final void applyTo(ColorValue clr) {
        float[] arry = com.tf.common.awt.ColorSpaceUtil.hslToRgb(clr.red, clr.green, clr.blue);
        clr.red = arry[0];
        clr.green = arry[1];
        clr.blue = arry[2];

    }

    @Override
    public final IColorOperation copy() {
        try {
            return (IColorOperation) super.clone();
        } catch (CloneNotSupportedException ex) {
            TFLog.debug(TFLog.Category.DRAWING, ex.getMessage(), ex);
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof HSLtoRGB) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
