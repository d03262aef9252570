/*
 * Wraps one channel of a ColorValue back below 1 by dropping its integer part, so hue shifts that
 * pass 1 come round to the start. Each Target maps onto a ColorValue field, because after RGBtoHSL
 * the red, green and blue fields hold hue, saturation and luminance.
 */
package com.tf.drawing.color.operations;

import com.tf.base.TFLog;

public class PickComponentRemainder implements IColorOperation, Cloneable {

    public enum Target {
        RED, GREEN, BLUE, ALPHA, HUE, SATURATION, LUMINANCE
    };

    @Override
    public Object clone() {
        return copy();
    }

    private Target target = null;

    public PickComponentRemainder(Target t) {
        target = t;
    }

    @Override
    public final void applyTo(ColorValue clr) {
        if (target == Target.RED || target == Target.HUE) {
            // Only values above 1 change: 1.3 becomes 0.3 and 2.0 becomes 0, while exactly 1 and
            // any negative value are kept as they are.
            clr.red = (clr.red > 1.) ? clr.red - (int) (clr.red / 1.) : clr.red;
        } else if (target == Target.GREEN || target == Target.SATURATION) {
            float val = clr.green;
            clr.green = val > 1. ? val - (int) ((double) val / 1) : val;
        } else if (target == Target.BLUE || target == Target.LUMINANCE) {
            float val = clr.blue;
            clr.blue = val > 1. ? val - (int) ((double) val / 1) : val;
        } else if (target == Target.ALPHA) {
            float val = clr.alpha;
            clr.alpha = val > 1. ? val - (int) ((double) val / 1) : val;

        }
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
        return (o instanceof PickComponentRemainder) && target == ((PickComponentRemainder) o).target;
    }
}
