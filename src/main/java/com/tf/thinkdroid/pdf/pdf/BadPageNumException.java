/*
 * Checked exception with no message; the bad number itself is not kept.
 */
package com.tf.thinkdroid.pdf.pdf;

/** A page number outside the document. */
public class BadPageNumException extends Exception {
	private static final long serialVersionUID = 1L;
}
