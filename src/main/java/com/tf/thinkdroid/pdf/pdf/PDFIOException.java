/*
 * Unchecked exception for a failed read, so callers need not declare it.
 */
package com.tf.thinkdroid.pdf.pdf;

/** A read of the file failed. */
public class PDFIOException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public PDFIOException(String msg) {
		super(msg);
	}
}
