/*
 * Pairs the URI destination kind with its target string, both fixed at construction.
 */
package com.tf.thinkdroid.pdf.pdf;

/** An action that opens a URI. */
public final class UriAction extends Destination {
	public final String uri;

	UriAction(String uri) {
		super(URI);
		this.uri = uri;
	}
}
