/*
 * Converts three stored component values to a colour, one component each, and reports kind 2 with
 * three components; it holds no state, so a clone is just a new instance.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * DeviceRGB: the values are red, green and blue.
 */
final class SolidPainter extends ColorSpace {

	@Override
	final int getComponentCount() {
		return 3;
	}

	@Override
	final ColorValue toColor(FixedValues in) {
		return new ColorValue(toColorComponent(in.values[0]), toColorComponent(in.values[1]),
				toColorComponent(in.values[2]));
	}

	@Override
	final int getKind() {
		return 2;
	}

	@Override
	public final Object clone() {
		return new SolidPainter();
	}
}
