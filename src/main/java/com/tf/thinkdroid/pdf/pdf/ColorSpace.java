/*
 * Declares what every colour space must supply: a component count, a conversion from fixed-point
 * values to a ColorValue, and a clone. The component count, value buffer, kind and family have
 * defaults that subclasses override where they differ. resolve simply forwards to toColor.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * A colour space, also the painter of a fill or a stroke: it turns the component values of the
 * graphics state (16.16 fixed point in FixedValues) into a colour. getKind tells the device
 * spaces apart (1 gray, 2 RGB, 3 CMYK, 0 for the others).
 */
abstract class ColorSpace implements Cloneable {

	abstract int getComponentCount();

	abstract ColorValue toColor(FixedValues in);

	/**
	 * Same as getComponentCount unless a subclass overrides it.
	 */
	int getDefaultComponentCount() {
		return getComponentCount();
	}

	FixedValues newValueBuffer() {
		return new FixedValues();
	}

	int getKind() {
		return 0;
	}

	/** The family of a device space: 0 gray, 2 RGB, 3 CMYK; -1 for the others. */
	int getFamily() {
		int kind = getKind();
		return kind == 1 ? 0 : kind == 0 ? -1 : kind;
	}

	/** The colour of the given values. */
	ColorValue resolve(FixedValues values) {
		return toColor(values);
	}

	/** A component clamped to 0..1 in fixed point. */
	static int toColorComponent(int value) {
		// For example, -5 becomes 0, 70000 becomes 65536 (1.0), and 30000 is kept.
		return value < 0 ? 0 : Math.min(value, 65536);
	}

	@Override
	public abstract Object clone();
}
