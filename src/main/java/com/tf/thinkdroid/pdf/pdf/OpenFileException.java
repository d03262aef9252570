/*
 * Checked exception carrying a message; callers must catch or declare it.
 */
package com.tf.thinkdroid.pdf.pdf;

/** The file cannot be opened or read. */
public class OpenFileException extends Exception {
	private static final long serialVersionUID = 1L;

	public OpenFileException(String msg) {
		super(msg);
	}
}
