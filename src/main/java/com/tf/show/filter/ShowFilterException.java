/*
 * An exception that carries a numeric error code along with the usual message and cause.
 */
package com.tf.show.filter;

/**
 * A presentation that could not be read, with the error code the viewer tells the user by
 * (1002 to 1104: 1004 an encrypted file, 1006 a file that cannot be opened ...).
 */
public class ShowFilterException extends Exception {
	private static final long serialVersionUID = 1L;

	public final int errorCode;

	public ShowFilterException(int errorCode) {
		// The code-only form: both the message and the cause are null.
		this(errorCode, null, null);
	}

	public ShowFilterException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}
}
