/*
 * The constructor sizes values; size counts the entries pushed, starting at 0.
 */
package com.tf.thinkdroid.calcchart.util;

/**
 * A stack of ints; its users push and pop through values and size directly.
 */
public final class IntStack {

	public int[] values;

	public int size;

	public IntStack(int capacity) {
		values = new int[capacity];
	}
}
