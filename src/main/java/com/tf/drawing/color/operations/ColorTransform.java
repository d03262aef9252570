/*
 * Applies a ColorMatrix to a ColorValue in place. The matrix starts as identity, so only the
 * entries set through setElement change any channel. The factory builds one of these per step,
 * treating rows 0 to 3 as red, green, blue and alpha and column 4 as an added constant.
 */
package com.tf.drawing.color.operations;

import com.tf.base.TFLog;

public class ColorTransform implements IColorOperation {
    private ColorMatrix matrix = null;
    private float lastInputValue = 0;

    @Override
    public Object clone() {
        return copy();
    }

    public ColorTransform() {
        matrix = new ColorMatrix();
        matrix.setIdentity();
    }

    @Override
    public final void applyTo(ColorValue clr) {
        clr.set(matrix.transform(clr));
    }

    public final void setElement(int row, int col, float v) {
        matrix.setElement(row, col, v);
        lastInputValue = v;
    }


    /**
     * The copy gets its own ColorMatrix, so setElement on it leaves the source as it is.
     */
    @Override
    public final IColorOperation copy() {
        try {
            ColorTransform copy = (ColorTransform) super.clone();
            copy.matrix = matrix.copy();
            return copy;
        } catch (CloneNotSupportedException ex) {
            TFLog.debug(TFLog.Category.DRAWING, ex.getMessage(), ex);
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
         return ((o instanceof ColorTransform) && matrix.equals(((ColorTransform) o).matrix));
    }

    @Override
    public int hashCode() {
        // The hash depends only on the class, so any two transforms that are equal by matrix still
        // share a hash.
        return getClass().hashCode();
    }
}
