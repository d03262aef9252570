/*
 * Converts one gray component into equal red, green and blue.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * DeviceGray, the painter a graphics state starts with (black).
 */
final class DefaultPathPainter extends ColorSpace {

	@Override
	final int getComponentCount() {
		return 1;
	}

	@Override
	final ColorValue toColor(FixedValues in) {
		// The value is clamped, so 0.5 (32768) gives mid gray and anything above 1 gives white.
		int g = toColorComponent(in.values[0]);
		return new ColorValue(g, g, g);
	}

	@Override
	final int getKind() {
		return 1;
	}

	@Override
	public final Object clone() {
		return new DefaultPathPainter();
	}
}
