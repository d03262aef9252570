/*
 * Clamps the red, green, blue and alpha fields of a ColorValue into [0, 1] in place. The factory
 * appends it after Mod and Off steps, whose products or sums can leave that range. Instances hold
 * no state, so all of them are equal, and a copy is a plain clone.
 */
package com.tf.drawing.color.operations;

import com.tf.base.TFLog;

public class ApplyColorLimit implements IColorOperation {

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public final void applyTo(ColorValue clr) {
        // Each channel is clamped by two separate tests, so 1.7 becomes 1 and -0.2 becomes 0; a
        // NaN fails both comparisons and passes through unchanged.
        if (clr.red < 0.) {
            clr.red = 0;
        }    // min.
        if (clr.red > 1.) {
            clr.red = 1;
        }    // max.

        if (clr.green < 0.) {
            clr.green = 0;
        }    // min.
        if (clr.green > 1.) {
            clr.green = 1;
        }    // max.

        if (clr.blue < 0.) {
            clr.blue = 0;
        }    // min.
        if (clr.blue > 1.) {
            clr.blue = 1;
        }    // max.

        if (clr.alpha < 0.) {
            clr.alpha = 0;
        }    // min.
        if (clr.alpha > 1.) {
            clr.alpha = 1;
        }    // max.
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
        if (o instanceof ApplyColorLimit) {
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
