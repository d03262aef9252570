/*
 * Holds a placeholder's type, size and index as public fields, which clone copies field by field.
 */
package com.tf.show.doc.drawingmodel;

import java.io.Serializable;

/**
 * What a placeholder shape stands for: its type (PlaceholderUtil's type numbers), its size and
 * its index, by which a slide's placeholder finds the layout's and the master's.
 */
public class PlaceholderProperty implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public int type;

	public int size;

	public short idx;

	public PlaceholderProperty(int type, int size, int idx) {
		this.type = type;
		this.size = size;
		// The index is narrowed to a short, so values above 32767 wrap; for example, 70000 is
		// stored as 4464.
		this.idx = (short) idx;
	}

	@Override
	public PlaceholderProperty clone() {
		// Every field is a primitive, so the shallow copy shares nothing with the original.
		try {
			return (PlaceholderProperty) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
