/*
 * Checked exception whose message says what was wrong with the catalog.
 */
package com.tf.thinkdroid.pdf.pdf;

/** The document catalog is missing or not a dictionary. */
public class BadCatalogException extends Exception {
	private static final long serialVersionUID = 1L;

	public BadCatalogException(String msg) {
		super(msg);
	}
}
