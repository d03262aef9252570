/*
 * Mutable view of count characters of array, starting at offset, filled in by callers; toString
 * copies those characters out.
 */
package com.tf.show.doc.text;

/**
 * A window onto characters of a text document: count characters of array, from offset.
 */
public class CharBuffer {

	public char[] array;

	public int offset;

	public int count;

	public CharBuffer() {
	}

	@Override
	public String toString() {
		return array == null ? "" : new String(array, offset, count);
	}
}
