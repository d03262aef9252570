/*
 * Stores the size, mode, font program and cache hash as final fields and reads the flags from the
 * font program at construction, 0 when there is none; the hash comes from the caller, not from the
 * fields.
 */
package com.tf.thinkdroid.pdf.render;

import com.tf.thinkdroid.pdf.pdf.FontProgram;

/**
 * A font program at one drawn size (in the renderer's units, a point being about 4.17) and text
 * mode, shared through a cache by its key (hash); flags are the font descriptor's.
 */
public class RenderedFont {
	public final int size;
	public final int mode;
	public final int flags;
	public final FontProgram fontProgram;
	public final int hash;

	public RenderedFont(int size, int mode, boolean antiAlias, boolean vertical, int rotation, float skew, int scaleX,
			int shiftX, int shiftY, int scaleY, int weight, FontProgram fontProgram, int hash) {
		this.size = size;
		this.mode = mode;
		this.fontProgram = fontProgram;
		this.flags = fontProgram != null ? fontProgram.getFlags() : 0;
		this.hash = hash;
	}
}
