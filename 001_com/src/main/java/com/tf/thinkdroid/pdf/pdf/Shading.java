package com.tf.thinkdroid.pdf.pdf;

/**
 * A shading or pattern that paints a fill or stroke in place of a solid colour.
 */
abstract class Shading implements Cloneable {

	@Override
	public abstract Object clone();
}
