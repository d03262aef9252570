/*
 * Thrown unchecked, carrying only a message, when an object's form is wrong.
 */
package com.tf.thinkdroid.pdf.pdf;

/** An object does not have the form the specification gives it. */
public class SyntaxException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SyntaxException(String msg) {
		super(msg);
	}
}
