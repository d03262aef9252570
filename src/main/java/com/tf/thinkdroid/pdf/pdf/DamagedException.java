/*
 * A checked exception with no message, cause or data; its type alone marks the case.
 */
package com.tf.thinkdroid.pdf.pdf;

/** The file is damaged: its cross-reference table or trailer cannot be read. */
public class DamagedException extends Exception {
	private static final long serialVersionUID = 1L;

	public DamagedException() {
	}
}
