/*
 * Fixed-size buffer of 32 int color components, with 16.16 fixed-point helpers.
 */
package com.tf.thinkdroid.pdf.pdf;

final class FixedValues implements Cloneable {
	int[] values = new int[32];

	static int unitToByte(int i) {
		return (byte) (((i << 8) - i + 32768) >> 16);
	}

	static int toFixed(double d) {
		// Scales by 65536 and truncates toward zero, so 0.5 becomes 32768.
		return (int) (d * 65536.0D);
	}

	final void copyFrom(FixedValues inValues) {
		System.arraycopy(inValues.values, 0, this.values, 0, 32);
	}

	@Override
	public final Object clone() {
		FixedValues buffer = new FixedValues();
		buffer.values = this.values.clone();
		return buffer;
	}
}
