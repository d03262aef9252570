/*
 * Replaces a ColorValue's contents with the result of GammaCorrection.gamma applied to it. The
 * factory places this step after channel arithmetic that InvGammaCorrectOperation preceded, so the
 * arithmetic runs in the space invGamma yields and the result is then mapped back. It holds no
 * state, so all instances are equal.
 */
package com.tf.drawing.color.operations;

import com.tf.base.TFLog;
import com.tf.drawing.openxml.drawingml.defaultImpl.GammaCorrection;

public class GammaCorrectOperation implements IColorOperation {

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public final void applyTo(ColorValue clr) {
        clr.set(GammaCorrection.gamma(clr));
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
        if (o instanceof GammaCorrectOperation) {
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
