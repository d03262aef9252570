/*
 * Mutable float bounds; nothing checks that each minimum stays at or below its maximum.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * A rectangle by its smallest and largest coordinates (the clip bounds of a graphics state).
 */
final class BoundsRect implements Cloneable {
	float minX;
	float minY;
	float maxX;
	float maxY;

	BoundsRect(float minX, float minY, float maxX, float maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	/**
	 * A new object with the same four values, so the copy can change without affecting the
	 * original.
	 */
	@Override
	public Object clone() {
		return new BoundsRect(minX, minY, maxX, maxY);
	}
}
