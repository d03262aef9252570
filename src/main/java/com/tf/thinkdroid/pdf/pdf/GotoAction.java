/*
 * Holds the target of a go-to action, storing a PDF string's text rather than the PDFString, so
 * named destinations stay plain strings for lookup.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * A go-to destination: an explicit destination [page /XYZ left top zoom] (or /Fit, /FitH ...), or
 * the name of one in the catalog's /Dests or /Names tree.
 */
public final class GotoAction extends Destination {
	/** The destination as given: a PDFArray, or a name or string to look up. */
	public final Object dest;

	GotoAction(Object dest) {
		super(GOTO);
		this.dest = dest instanceof PDFString ? ((PDFString) dest).value : dest;
	}
}
