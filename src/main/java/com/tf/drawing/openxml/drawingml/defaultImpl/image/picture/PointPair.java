/*
 * Holds two formula arguments as one coordinate pair, which PresetGeometryBuilder resolves into a
 * guide point's x and y.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.image.picture;

import com.tf.drawing.openxml.drawingml.defaultImpl.FormulaArgument;

public final class PointPair
{
    FormulaArgument first;
    FormulaArgument second;
    
    public PointPair(final FormulaArgument first, final FormulaArgument second) {
        this.first = first;
        this.second = second;
    }
}
