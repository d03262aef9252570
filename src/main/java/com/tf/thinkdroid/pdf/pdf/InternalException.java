/*
 * An unchecked exception carrying only a message, so callers need not declare it.
 */
package com.tf.thinkdroid.pdf.pdf;

/** An operation that a stream does not support. */
public class InternalException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InternalException(String msg) {
		super(msg);
	}
}
