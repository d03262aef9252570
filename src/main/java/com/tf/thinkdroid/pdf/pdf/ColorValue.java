/*
 * Holds one RGB colour as three mutable fixed-point fields and packs it into an int.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * A colour as red, green and blue components in 16.16 fixed point (0 to 65536).
 */
final class ColorValue {
	int red;
	int green;
	int blue;

	ColorValue(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	/** The opaque Android colour. */
	int toArgb() {
		// Alpha is always 0xff; each channel goes through unitToByte and is masked to one byte
		// before shifting.
		return 0xff000000 | (FixedValues.unitToByte(red) & 0xff) << 16
				| (FixedValues.unitToByte(green) & 0xff) << 8 | (FixedValues.unitToByte(blue) & 0xff);
	}
}
