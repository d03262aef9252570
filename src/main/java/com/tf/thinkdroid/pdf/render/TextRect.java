/*
 * Gives text highlight boxes a type of their own over IntRect, passing position and size straight
 * through.
 */
package com.tf.thinkdroid.pdf.render;

/**
 * The box of a run of found or selected text on a page, in page pixels.
 */
public class TextRect extends IntRect {
	public TextRect(int x, int y, int width, int height) {
		super(x, y, width, height);
	}
}
