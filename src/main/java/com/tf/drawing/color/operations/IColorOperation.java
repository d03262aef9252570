/*
 * Lets colour transforms be stored and duplicated along with the colour that owns them: MSOColor
 * runs applyTo while resolving and calls copy when cloning.
 */
package com.tf.drawing.color.operations;

import java.io.Serializable;

/**
 * One step of a colour transform (DrawingML tint, shade, lumMod …), applied in place to a
 * {@link ColorValue} whose channels run from 0 to 1.
 */
public interface IColorOperation extends Cloneable, Serializable {

    public void applyTo(ColorValue clr);

    public IColorOperation copy();
}
