/*
 * Converts the red, green and blue fields of a ColorValue to hue, saturation and luminance and
 * stores them back into those same fields, leaving alpha alone. Later ColorTransform steps can
 * then work on HSL by index, and HSLtoRGB is the matching step that ends such chains.
 */
package com.tf.drawing.color.operations;

import com.tf.base.TFLog;

public class RGBtoHSL implements IColorOperation {

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public final void applyTo(ColorValue clr) {
        float emin, emax, h, l, s;
        float arry[] = new float[3];

        float red = clr.red;
        float green = clr.green;
        float blue = clr.blue;

        emax = green > blue ? green : blue;
        emax = red > emax ? red : emax;

        emin = green < blue ? green : blue;
        emin = red < emin ? red : emin;

        l = (emax + emin) / 2;

        // Equal extremes mean a gray, where hue and saturation are set to 0; this also avoids
        // dividing by emax - emin, which would be 0.
        if (emax == emin) {
            h = 0;
            s = 0;
        } else {
            if (l < 0.5) {
                s = (emax - emin) / (emax + emin);
            } else {
                s = (emax - emin) / (2.0f - emax - emin);
            }

            if (emax == red) {
                h = (green - blue) / (emax - emin);
            } else if (emax == green) {
                h = 2 + (blue - red) / (emax - emin);
            } else {
                h = 4 + (red - green) / (emax - emin);
            }

            // Hue comes out in sixths and is shifted into [0, 6) before scaling: for (1, 0, 0.5)
            // it is (0 - 0.5) / 1 = -0.5, then 5.5, then about 0.917.
            if (h < 0) {
                h += 6.0f;
            }
            h /= 6.0f;
        }

        arry[0] = h;
        arry[1] = s;
        arry[2] = l;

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
        if (o instanceof RGBtoHSL) {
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
