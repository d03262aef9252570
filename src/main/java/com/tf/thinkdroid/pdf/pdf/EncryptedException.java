/*
 * A checked exception with no message, cause or data; its type alone marks the case.
 */
package com.tf.thinkdroid.pdf.pdf;

/** The file is encrypted and the password does not open it. */
public class EncryptedException extends Exception {
	private static final long serialVersionUID = 1L;

	public EncryptedException() {
	}
}
