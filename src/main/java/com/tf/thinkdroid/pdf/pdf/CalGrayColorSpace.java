/*
 * Holds a one-component calibrated gray color space. It keeps white point, black point and gray
 * fields, each starting at a neutral default, and turns a single component into an equal red,
 * green and blue color.
 */
package com.tf.thinkdroid.pdf.pdf;

final class CalGrayColorSpace extends ColorSpace {
	double whitePointZ = 1.0D;
	double whitePointY = 1.0D;
	double whitePointX = 1.0D;
	double blackPointZ = 0.0D;
	double blackPointY = 0.0D;
	double blackPointX = 0.0D;
	double gray = 1.0D;

	@Override
	final int getComponentCount() {
		return 1;
	}

	@Override
	final ColorValue toColor(FixedValues in) {
		// The one converted component fills all three channels, so every input comes out as a
		// neutral gray.
		int g = toColorComponent(in.values[0]);
		return new ColorValue(g, g, g);
	}

	@Override
	final int getDefaultComponentCount() {
		return 1;
	}

	@Override
	final FixedValues newValueBuffer() {
		return new FixedValues();
	}

	@Override
	public final Object clone() {
		CalGrayColorSpace inSpace = new CalGrayColorSpace();
		inSpace.whitePointX = this.whitePointX;
		inSpace.whitePointY = this.whitePointY;
		inSpace.whitePointZ = this.whitePointZ;
		inSpace.blackPointX = this.blackPointX;
		inSpace.blackPointY = this.blackPointY;
		inSpace.blackPointZ = this.blackPointZ;
		inSpace.gray = this.gray;
		return inSpace;
	}
}
