/*
 * A checked exception with no message, cause or data; its type alone marks the case.
 */
package com.tf.thinkdroid.pdf.pdf;

/** The file is wrapped in a DRM container. */
public class DRMException extends Exception {
	private static final long serialVersionUID = 1L;

	public DRMException() {
	}
}
