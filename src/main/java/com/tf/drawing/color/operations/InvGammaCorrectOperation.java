/*
 * Replaces a ColorValue's contents with GammaCorrection.invGamma applied to it, as the first step
 * of the factory's gamma-wrapped chains such as red, tint, shade and inverse. It holds no state,
 * so every instance equals every other.
 */
package com.tf.drawing.color.operations;

import com.tf.base.TFLog;
import com.tf.drawing.openxml.drawingml.defaultImpl.GammaCorrection;

public class InvGammaCorrectOperation implements IColorOperation {

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public final void applyTo(ColorValue clr) {
		clr.set(GammaCorrection.invGamma(clr));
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
		if (o instanceof InvGammaCorrectOperation) {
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
